// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (not served here): the
// two callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
