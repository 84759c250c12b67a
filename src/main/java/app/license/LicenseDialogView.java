/*
 * A license dialog's content view: it inflates its layout, wires the EULA, privacy policy and
 * seizure buttons to itself as click listener, and builds the consent text once at construction,
 * adding EU wording when the ads manager reports an EU user. The EULA button opens a nested
 * scrollable alert dialog whose reference is kept in dialog; onDismiss clears that reference and
 * dismiss() closes the dialog only while it is still open. The other two buttons hand a link
 * string resource to an ACTION_VIEW intent so another app opens it.
 */
package app.license;

import app.util.MathUtils;
import androidx.appcompat.app.AlertDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;


import app.ads.banner.BannerAdManager;
import app.dialog.Dismissible;

import app.ads.AdsManager;

import com.evdenor.cameraclash.R;

/**
 * License dialog view contains license information and clickable links.
 */
@SuppressLint("ViewConstructor")
public class LicenseDialogView
        extends RelativeLayout
        implements View.OnClickListener, Dismissible, DialogInterface.OnDismissListener {
    /**
     * Read only while building the consent text, to choose whether the EU consent sentence is
     * included.
     */
    public final AdsManager adsManager;

    /**
     * The EULA dialog while it is open, otherwise null; set in onClick and reset in onDismiss.
     */
    public AlertDialog dialog;

    /**
     * The three link buttons are matched by reference in onClick, so these fields must hold the
     * exact inflated instances.
     */
    public Button eulaButton;

    public Button privacyPolicyButton;

    public Button seizureButton;

    /**
     * @param context The Context in which to run.
     * @param adsManager AdsManager object.
     */
    public LicenseDialogView(final Context context, final AdsManager adsManager) {
        super(context);

        // Fails fast on a null adsManager, before any layout work.
        MathUtils.checkNotNull(adsManager, "adsManager");
        this.adsManager = adsManager;

        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls below must run after this line.
        inflater.inflate(R.layout.view_license, this);

        // Attach listeners to clickable buttons.
        eulaButton = (Button) findViewById(R.id.view_license_eula_link_button);
        eulaButton.setOnClickListener(this);
        privacyPolicyButton =
                (Button) findViewById(R.id.view_license_privacy_policy_link_button);
        privacyPolicyButton.setOnClickListener(this);
        seizureButton = (Button) findViewById(R.id.view_license_seizure_link_button);
        seizureButton.setOnClickListener(this);

        // Get consent text view and set dynamic text.
        TextView consentTextView =
                (TextView) findViewById(R.id.view_license_consent_text_view);
        // Computed only once here, so a later change in the EU state is not reflected in an
        // existing view.
        String consentText = getConsentText();
        consentTextView.setText(consentText);
    }

    private String getConsentText() {
        String consentText =
                getContext().getResources().getString(R.string.license_consent_text);
        String privacyPolicyText =
                getContext().getResources().getString(
                        R.string.license_consent_see_privacy_policy_text);

        // EU case yields base + EU text + " " + privacy text, with no separator added between the
        // base and the EU text; otherwise base + " " + privacy text.
        if (((BannerAdManager) adsManager).isEu()) {
            consentText += getContext().getResources().getString(R.string.license_eu_consent_text);
            consentText += " " + privacyPolicyText;
        } else {
            consentText += " " + privacyPolicyText;
        }

        return consentText;
    }

    @Override
    public void dismiss() {
        // Null when no EULA dialog has been shown yet or the last one was already dismissed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(final View clickedView) {
        if (clickedView == eulaButton) {
            // Show EULA in alert dialog.
            EulaContentView eulaView = new EulaContentView(getContext());
            int horizontalPadding =
                    (int) getResources().getDimension(R.dimen.dialog_horizontal_padding);
            int verticalPadding =
                    (int) getResources().getDimension(R.dimen.dialog_vertical_padding);
            eulaView.setPadding(
                    horizontalPadding,
                    verticalPadding,
                    horizontalPadding,
                    verticalPadding);

            // Enclose EULA view in a vertical linear layout inside a scroll view.
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.addView(eulaView);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            ScrollView scrollView = new ScrollView(getContext());
            scrollView.addView(linearLayout);

            // Create dialog
            AlertDialog.Builder alertBuilder =
                    new AlertDialog.Builder(getContext());
            alertBuilder
                    .setTitle(R.string.eula_dialog_title);
            alertBuilder.setView(scrollView);
            alertBuilder
                    .setCancelable(true);
            alertBuilder
                    .setPositiveButton(R.string.generic_dialog_confirm_label, null);
            // show() both builds and displays the dialog, so the listener below is attached to a
            // dialog that is already visible.
            dialog = alertBuilder.show();

            // Lets onDismiss drop the reference however the dialog closes: the confirm button,
            // back or an outside touch, since it is cancelable.
            dialog.setOnDismissListener(this);
        } else if (clickedView == privacyPolicyButton) {
            // Show privacy policy in browser.
            String privacyPolicyLink = getContext().getResources().getString(R.string.privacy_policy_link);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyLink));
            getContext().startActivity(intent);
        } else if (clickedView == seizureButton) {
            // Show seizure link in browser.
            String seizureLink = getContext().getResources().getString(R.string.license_seizure_warning_link);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(seizureLink));
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // After this, dismiss() does nothing until the EULA button opens a new dialog.
        dialog = null;
    }
}
