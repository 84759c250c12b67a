package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;

/**
 * Implementation of {@link ToastNotifier} interface
 */
public class ToastNotifierImpl implements ToastNotifier {
    public final Context context;
    public final DataProvider dataProvider;

    /**
     * Creates implementation instance of {@link ToastNotifier}
     *
     * @param applicationContext    application context used for showing toasts.
     * @param applicationDataProvider {@link DataProvider} implementation used for translating resource ids to string
     *                              values.
     * @throws IllegalArgumentException if {@code applicationContext} or {@code applicationDataProvider} is {@code null}
     */
    public ToastNotifierImpl(Context applicationContext, DataProvider applicationDataProvider) {
        // Both references are kept for the object's lifetime, so an application context avoids
        // holding on to an activity.
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        if (applicationDataProvider == null) {
            throw new IllegalArgumentException("applicationDataProvider cannot be null.");
        }
        context = applicationContext;
        dataProvider = applicationDataProvider;
    }

    /**
     * Shows toast to user with the text of a string resource
     *
     * @param stringResourceId string resource identifier
     * @param isLongDuration true if toast is displayed for long period of time.
     * @throws IllegalArgumentException if {@code stringId} cannot be resolved into string
     *                                  value or the value is blank
     */
    public void showToastFromResource(int stringResourceId, boolean isLongDuration) {
        try {
            // The cast fails with ClassCastException for any other DataProvider implementation,
            // and that exception is not caught here.
            String textToShow = ((ApplicationDataProvider) dataProvider)
                    .getStringResource(stringResourceId);

            // A whitespace-only string such as "  " counts as blank and is rejected, just like
            // null.
            if (null == textToShow || textToShow.trim().equals("")) {
                throw new IllegalArgumentException("stringId points to the null string or string containing only whitespace.");
            }

            Toast.makeText(context, textToShow, isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException invalidResourceId) {
            // Only NotFoundException is translated here. The blank-text IllegalArgumentException
            // above passes through this catch unchanged.
            throw new IllegalArgumentException("stringId value '" + stringResourceId
                    + "' is not valid string resource identifier.", invalidResourceId);
        }
    }
}
