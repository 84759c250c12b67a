/*
 * Builds the About screen view from R.layout.view_about and wires its Apache link button to this
 * view. A click loads a raw HTML resource, renders it to a Spanned with an image getter backed by
 * the data provider, and opens it in an alert dialog. The view keeps the open dialog in
 * currentDialog and registers itself as the dialog's dismiss listener, which clears the field.
 * dismiss() then closes the dialog only while one is tracked.
 */
package app.scene.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ads.loader.HtmlImageGetter;
import app.dialog.AlertDialogFactory;
import app.dialog.AlertDialogHandle;
import app.dialog.DialogFactory;
import app.dialog.DialogHandle;
import app.dialog.DismissListener;
import app.dialog.Dismissible;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;

import com.evdenor.cameraclash.R;

/**
 * The view is created only through this custom constructor, so the lint check for standard View
 * constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class AboutView extends RelativeLayout implements View.OnClickListener, Dismissible, DismissListener {
    // Variables
    public final DataProvider dataProvider;
    /**
     * This must be an AlertDialogFactory, because onClick casts it to build the dialog.
     */
    public final DialogFactory alertManager;
    /**
     * Holds the open dialog, or null when none is shown. It is set in onClick and cleared in
     * onDismissed.
     */
    public DialogHandle currentDialog;
    public Button apacheLinkButton;

    // Constructors
    public AboutView(Context context, DialogFactory alertManager, DataProvider dataProvider) {
        super(context);
        // Both dependencies are checked before any layout work, so a null fails construction
        // early.
        if (alertManager == null) {
            throw new IllegalArgumentException("alertManager cannot be null.");
        }
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }
        this.alertManager = alertManager;
        this.dataProvider = dataProvider;

        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as its root, so its children become children of
        // this RelativeLayout.
        inflater.inflate(R.layout.view_about, this);
        // R.layout.view_about must contain R.id.view_about_apache_link, or the next call throws a
        // NullPointerException.
        apacheLinkButton = findViewById(R.id.view_about_apache_link);
        apacheLinkButton.setOnClickListener(this);
    }

    // Implement DismissListener interface.
    @Override
    public void onDismissed(DialogHandle dialog) {
        // Clearing the field means a later dismiss() leaves the already closed dialog alone.
        currentDialog = null;
    }

    // Implement Dismissible interface
    @Override
    public void dismiss() {
        // Does nothing when no dialog is open or the last one was already dismissed.
        if (currentDialog != null) {
            ((AlertDialogHandle) currentDialog).dismiss();
        }
    }

    // Implement View.OnClickListener
    @Override
    public void onClick(final View v) {
        // Read message text.
        String text = ((ApplicationDataProvider) dataProvider).loadRawText(R.raw.about_apache);
        // A missing raw resource text is treated as fatal, not shown as an empty dialog.
        if (text == null) {
            throw new RuntimeException("Unable to read about html.");
        }
        // The image getter resolves any img tags in the HTML through the data provider.
        HtmlImageGetter imageGetter = new HtmlImageGetter(dataProvider);
        Spanned htmlText = null;
        // API 24 and later use the flags overload with FROM_HTML_MODE_LEGACY. Older releases fall
        // back to the deprecated overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            // The annotation sits on a local variable so the deprecation warning is suppressed
            // only for this call.
            @SuppressWarnings("deprecation") Spanned spanned = Html.fromHtml(text, imageGetter, null);
            htmlText = spanned;
        }

        // Show the dialog
        currentDialog = ((AlertDialogFactory) alertManager).createSpannedMessageDialog(getContext(), htmlText,
                ((ApplicationDataProvider) dataProvider).getStringResource(R.string.about_apache_dialog_title),
                ((ApplicationDataProvider) dataProvider).getStringResource(R.string.generic_dialog_confirm_label));
        ((AlertDialogHandle) currentDialog).addDismissListener(this);
    }
}
