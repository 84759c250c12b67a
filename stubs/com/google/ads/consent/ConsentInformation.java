// Stand-in for com.google.ads.consent.ConsentInformation of the Consent SDK (not served here).
// Without a network the user's location can't be told, so every update request is answered at
// once with an unknown consent status and a location that counts as "in the EEA or unknown".
package com.google.ads.consent;

import android.content.Context;

public final class ConsentInformation {
    private ConsentInformation() {
    }

    /**
     * A new object on each call, unlike the Consent SDK's single shared instance.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
