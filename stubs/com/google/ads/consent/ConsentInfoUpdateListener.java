// Stand-in for com.google.ads.consent.ConsentInfoUpdateListener of the Consent SDK (not served
// here).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
