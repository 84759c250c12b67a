package app.dialog;

import com.evdenor.cameraclash.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import ads.loader.Dimensions;

/**
 * Implementation of DialogFactory. It creates {@link AlertDialog} alert dialogs.
 */
public class AlertDialogFactory implements DialogFactory {
    /**
     * Creates instance of {@linkplain AlertDialog inner dialog} based on {@code context} with Title {@code title},
     * Message {@code content}, Ok button with {@code okButtonText} and cancel button with {@code cancelButtonText} and
     * OnClickListener implementation for specified text buttons - {@code onClickListener}.
     *
     * @param context            activity context to use for inner dialog creation
     * @param content            message Content of inner dialog
     * @param title              title of inner dialog, not set if {@code null}
     * @param okButtonText       text for ok button.
     * @param cancelButtonText   text for cancel button.
     * @param onClickListener    implementation of OnClickListener for both buttons
     * @return instance of DialogHandle for control inner dialog
     * @throws IllegalArgumentException if context is {@code null}
     *                                  or {@code onClickListener} is {@code null}
     */
    public DialogHandle createAlertDialog(Context context, String content, String title,
                                          String okButtonText, String cancelButtonText, OnClickListener onClickListener,
                                          boolean isCanceledOnTouchOutside) {
        // createAlertDialog puts the message in a scrollable view, so long text scrolls inside the
        // dialog. Both buttons share onClickListener, which tells them apart by the button
        // argument it receives.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (onClickListener == null) {
            throw new IllegalArgumentException("onClickListener cannot be null.");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (null != title) {
            builder.setTitle(title);
        }
        // A null content is accepted and gives an empty TextView.
        View messageView = createMessageView(context, content);
        builder.setView(messageView);
        builder.setCancelable(isCanceledOnTouchOutside);
        builder.setPositiveButton(okButtonText, onClickListener);
        builder.setNegativeButton(cancelButtonText, onClickListener);

        AlertDialog alertDialog = builder.show();
        // The message view is built here and never implements Dismissible, so the handle gets
        // none.
        return new AlertDialogHandle(alertDialog, null);
    }

    /**
     * Shows the caller's view instead of a text message. If that view implements Dismissible, it
     * is dismissed together with the dialog.
     */
    public DialogHandle createCustomViewDialog(Context context, View contentView, String title,
                                               String okButtonText, String cancelButtonText, OnClickListener onClickListener,
                                               boolean isCanceledOnTouchOutside, OnCancelListener onCancelListener) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (onClickListener == null) {
            throw new IllegalArgumentException("onClickListener cannot be null.");
        }
        if (contentView == null) {
            throw new IllegalArgumentException("contentView cannot be null.");
        }

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (null != title) {
            builder.setTitle(title);
        }

        // The cancel listener is set only when given, so null leaves the builder's default in
        // place.
        if(null != onCancelListener) {
            builder.setOnCancelListener(onCancelListener);
        }
        // Wrapping overwrites the padding of contentView itself with the dialog paddings.
        View resultView = wrapInScrollView(context, contentView);
        builder.setView(resultView);
        builder.setCancelable(isCanceledOnTouchOutside);
        builder.setPositiveButton(okButtonText, onClickListener);
        builder.setNegativeButton(cancelButtonText, onClickListener);

        AlertDialog alertDialog = builder.show();
        // The original contentView is checked, not the scroll wrapper, because only the caller's
        // view can implement Dismissible.
        Dismissible dismissible = asDismissible(contentView);
        return new AlertDialogHandle(alertDialog, dismissible);
    }

    /**
     * The ok, cancel and neutral buttons all report to the same onClickListener, which must switch
     * on the button argument.
     */
    public DialogHandle createThreeButtonDialog(Context context, String content, String title,
                                               String okButtonText, String cancelButtonText, String neutralButtonText,
                                               OnClickListener onClickListener, boolean isCanceledOnTouchOutside, OnCancelListener onCancelListener) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (onClickListener == null) {
            throw new IllegalArgumentException("onClickListener cannot be null.");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (null != title) {
            builder.setTitle(title);
        }

        if(null != onCancelListener) {
            builder.setOnCancelListener(onCancelListener);
        }
        View messageView = createMessageView(context, content);
        builder.setView(messageView);
        builder.setCancelable(isCanceledOnTouchOutside);
        builder.setPositiveButton(okButtonText, onClickListener);
        builder.setNegativeButton(cancelButtonText, onClickListener);
        builder.setNeutralButton(neutralButtonText, onClickListener);

        AlertDialog alertDialog = builder.show();
        return new AlertDialogHandle(alertDialog, null);
    }

    /**
     * Only an ok button is set, with no click listener. Spans in content, such as styling or
     * links, are kept by the TextView.
     */
    public DialogHandle createSpannedMessageDialog(Context context, Spanned content, String title,
                                               String okButtonText) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (content == null) {
            throw new IllegalArgumentException("content cannot be null.");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (null != title) {
            builder.setTitle(title);
        }

        View messageView = createMessageView(context, content);
        builder.setView(messageView);
        // Hard-wired to true here, where the other methods pass isCanceledOnTouchOutside into the
        // same field.
        builder.setCancelable(true);
        builder.setPositiveButton(okButtonText, null);

        AlertDialog alertDialog = builder.show();
        return new AlertDialogHandle(alertDialog, null);
    }

    /**
     * onClickListener is still required, even when no button ends up using it.
     */
    public DialogHandle createCustomViewDialogWithOptionalButtons(Context context, View contentView, String title,
                                                                  String okButtonText, OnClickListener onClickListener,
                                                                  boolean isCanceledOnTouchOutside, OnCancelListener onCancelListener) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (onClickListener == null) {
            throw new IllegalArgumentException("onClickListener cannot be null.");
        }
        if (contentView == null) {
            throw new IllegalArgumentException("contentView cannot be null.");
        }

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (null != title) {
            builder.setTitle(title);
        }

        if(null != onCancelListener) {
            builder.setOnCancelListener(onCancelListener);
        }

        String emptyString = null;
        // Both null and "" leave the dialog without an ok button.
        if(!TextUtils.isEmpty(okButtonText)) {
            builder.setPositiveButton(okButtonText, onClickListener);
        }
        if(!TextUtils.isEmpty(emptyString)) {
            builder.setNegativeButton(emptyString, onClickListener);
        }
        if(!TextUtils.isEmpty(emptyString)) {
            builder.setNeutralButton(emptyString, onClickListener);
        }

        View resultView = wrapInScrollView(context, contentView);
        builder.setView(resultView);
        builder.setCancelable(isCanceledOnTouchOutside);

        AlertDialog alertDialog = builder.show();
        Dismissible dismissible = asDismissible(contentView);
        return new AlertDialogHandle(alertDialog, dismissible);
    }

    /**
     * No buttons are added, so no click listener is taken.
     */
    public DialogHandle createSizedViewDialog(Context context, View contentView, String title,
                                               boolean isCanceledOnTouchOutside, OnCancelListener onCancelListener, Dimensions windowSize) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (contentView == null) {
            throw new IllegalArgumentException("contentView cannot be null.");
        }

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (null != title) {
            builder.setTitle(title);
        }

        if(null != onCancelListener) {
            builder.setOnCancelListener(onCancelListener);
        }

        // The (int) cast truncates the dimension, so 16.8px becomes 16.
        int horizontalContentPadding = (int) context.getResources()
                .getDimension(R.dimen.dialog_horizontal_padding);
        int verticalContentPadding = (int) context.getResources()
                .getDimension(R.dimen.dialog_vertical_padding);
        // set content padding
        contentView.setPadding(horizontalContentPadding, verticalContentPadding,
                horizontalContentPadding, verticalContentPadding);

        // Unlike wrapInScrollView, the content does not scroll and gets the full vertical padding
        // at both top and bottom.
        LinearLayout container = new LinearLayout(context);
        container.addView(contentView);
        container.setOrientation(LinearLayout.VERTICAL);
        builder.setView(container);
        builder.setCancelable(isCanceledOnTouchOutside);

        // create dialog
        AlertDialog alertDialog = builder.show();

        // Size can only be applied to the window of the created dialog, so this step follows
        // creation. copyFrom keeps the other attributes, width and height are replaced, and the
        // x/y offsets are reset to 0. A null windowSize keeps the default size.
        if (null != windowSize) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
            layoutParams.width = windowSize.width;
            layoutParams.height = windowSize.height;
            layoutParams.x = 0;
            layoutParams.y = 0;
            alertDialog.getWindow().setAttributes(layoutParams);
        }

        Dismissible dismissible = asDismissible(contentView);
        return new AlertDialogHandle(alertDialog, dismissible);
    }

    /**
     * Creates instance of {@linkplain AlertDialog inner dialog} based on {@code context} with Title {@code title},
     * Message {@code altMessage}, list items {@code labels}, Ok button with {@code okButtonText} and
     * OnClickListener implementation for specified {@code onClickListener}.
     *
     * @param context            activity context to use for inner dialog creation
     * @param altMessage         message shown in the dialog. Unused if null
     * @param title              title of inner dialog
     * @param labels             labels to be used as per item label
     * @param checkedIndex       position of the checked item
     * @param okButtonText       text for ok button. The button is not set if the text is empty.
     * @param onClickListener    implementation of {@link OnClickListener} for the ok button
     * @param itemClickListener  implementation of {@link OnClickListener} for the list items
     * @return instance of {@link DialogHandle} for interaction with inner dialog
     * @throws IllegalArgumentException if provided context or the provided on click listener is null
     */
    public DialogHandle createListDialog(Context context, String altMessage, String title,
                                         CharSequence[] labels,  int checkedIndex, String okButtonText,
                                         OnClickListener onClickListener, OnClickListener itemClickListener,
                                         boolean isCanceledOnTouchOutside, OnCancelListener cancelListener) {
        // Only context and onClickListener are checked; labels may still be null.
        if (context == null) throw new IllegalArgumentException("context cannot be null.");
        if (onClickListener == null) throw new IllegalArgumentException("onClickListener cannot be null.");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (null != title) builder.setTitle(title);
        // A null altMessage adds no message view above the list.
        if (null != altMessage) builder.setView(createMessageView(context, altMessage));
        if(null != cancelListener) builder.setOnCancelListener(cancelListener);

        // An empty or null okButtonText leaves the dialog without an ok button.
        if (!TextUtils.isEmpty(okButtonText)) {
            builder.setPositiveButton(okButtonText, onClickListener);
        }
        String noButtonText = null;
        if (!TextUtils.isEmpty(noButtonText)) {
            builder.setNegativeButton(noButtonText, onClickListener);
        }
        String reviewButtonText = null;
        if (!TextUtils.isEmpty(reviewButtonText)) {
            builder.setNeutralButton(reviewButtonText, onClickListener);
        }

        builder.setCancelable(isCanceledOnTouchOutside);

        // list items, their click listener and the checked position
        // checkedIndex marks the preselected item; getCheckedItemPosition reads the current choice
        // back.
        builder.setSingleChoiceItems(labels, checkedIndex, itemClickListener);

        return new AlertDialogHandle(builder.show(), null);
    }

    /**
     * For a certain {@link DialogInterface} returns which is the selected item
     * @param dialogInterface to be used for checking
     * @return the index of checked/selected item in the non null underlying {@link android.widget.ListView},
     * -1 if the underlying listView is null
     */
    public int getCheckedItemPosition(DialogInterface dialogInterface) {
        // Works only for dialogs created by this factory; any other DialogInterface fails the cast
        // with ClassCastException.
        ListView list = ((AlertDialog) dialogInterface).getListView();
        if (list != null) {
            return list.getCheckedItemPosition();
        }
        return ListView.INVALID_POSITION;
    }

    /**
     * Helper method for creating text view instances with specific text appearance used in inner dialog.
     *
     * @param context activity context to use for inner dialogs view creation.
     * @param message message to be used as text value
     * @return scroll view wrapping a TextView with set message
     */
    public final View createMessageView(Context context, CharSequence message) {
        TextView textView = new TextView(context);
        textView.setText(message);
        // The single-argument setTextAppearance exists only from API 23 (M). Older devices need
        // the Context variant, which is deprecated from M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(context, R.style.TextViewStyleAlertMessage);
        } else {
            textView.setTextAppearance(R.style.TextViewStyleAlertMessage);
        }
        return wrapInScrollView(context, textView);
    }

    /**
     * Wraps view in {@link LinearLayout} and {@link ScrollView} to enable scrolling and apply dialog paddings.
     * @param context activity context to use for inner dialogs view creation.
     * @param view view that should be wrapped in scrollable container
     * @return wrapped in Scroll view source view
     */
    public final View wrapInScrollView(Context context, View view) {
        // Top spacing is split between the view and the ScrollView. With a vertical padding of
        // 16px, the view gets 8 on top and 16 at the bottom, and the ScrollView adds 8 on top. An
        // odd value such as 15 gives 7 + 7, so one pixel is lost.
        LinearLayout container = new LinearLayout(context);
        int horizontalContentPadding = (int) context.getResources()
                .getDimension(R.dimen.dialog_horizontal_padding);
        int verticalContentPadding = (int) context.getResources()
                .getDimension(R.dimen.dialog_vertical_padding);
        // set content padding
        view.setPadding(horizontalContentPadding, verticalContentPadding / 2,
                horizontalContentPadding, verticalContentPadding);
        container.addView(view);
        container.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(container);
        // Keeps the scrollbar visible, so it is clear when the content is longer than the dialog.
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setPadding(0, verticalContentPadding / 2, 0, 0);
        return scrollView;
    }

    /**
     * Returns null for views that do not implement Dismissible, and AlertDialogHandle accepts
     * null.
     */
    public final Dismissible asDismissible(View view) {
        return view instanceof Dismissible ? (Dismissible) view : null;
    }
}
