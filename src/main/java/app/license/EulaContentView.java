/*
 * A text view that styles itself as an alert message and shows the licence agreement text, both
 * set once when it is constructed.
 */
package app.license;

import android.content.Context;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.evdenor.cameraclash.R;

/**
 * Text view showing the end user license agreement.
 */
public class EulaContentView extends TextView {
    /**
     * @param context The Context in which to run.
     */
    public EulaContentView(final Context context) {
        super(context);
        TextViewCompat.setTextAppearance(this, R.style.TextViewStyleAlertMessage);
        setText(R.string.eula_text);
    }
}
