/*
 * Turns a consent-status callback into one call to the owner's updateConsent, which sets the
 * owner's three flags under its lock and, because the last argument is always true here, saves
 * them in the background. Each of the three handled statuses sets canRequest to true.
 * Personalization follows the status itself, or, for UNKNOWN, whether the request location is
 * outside the EEA.
 */
package app.ads.banner;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentStatusListener implements ConsentInfoUpdateListener {

    public final BannerAdManager owner;
    public final ConsentInformation consentInfo;

    public ConsentStatusListener(final BannerAdManager owner,
                                 final ConsentInformation consentInfo) {
        this.owner = owner;
        this.consentInfo = consentInfo;
    }

    @Override
    public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
        // Read once per callback and passed unchanged as the isEu argument in every branch.
        final boolean isEu = this.consentInfo.isRequestLocationInEeaOrUnknown();

        if (consentStatus == ConsentStatus.PERSONALIZED) {
            // User gave personalized consent.
            owner.updateConsent(true, isEu, true, true);
        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            // User gave non-personalized consent.
            owner.updateConsent(false, isEu, true, true);
        } else if (consentStatus == ConsentStatus.UNKNOWN) {
            // Outside the EEA an UNKNOWN status gives personalized ads. Inside it, or where the
            // location is unknown, it gives non-personalized ones. A status matching none of the
            // three, such as null, calls nothing.
            if (!isEu) {
                // User is outside EU. Use personalized ads.
                owner.updateConsent(true, isEu, true, true);
            } else {
                // In EU or location unknown. Use non-personalized ads.
                owner.updateConsent(false, isEu, true, true);
            }
        }
    }

    /**
     * A failed update calls nothing, so the manager's consent flags keep their last values.
     */
    @Override
    public void onFailedToUpdateConsentInfo(String reason) {}
}
