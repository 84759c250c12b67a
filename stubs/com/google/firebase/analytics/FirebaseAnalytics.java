// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (not served here): instead of
// sending anything, it writes each event, user property and screen to the log (tag
// "FirebaseAnalytics"), and only while collection is switched on. Collection starts switched off.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /**
     * Starts false whatever the manifest says, whereas the real library collects by default unless
     * its manifest setting turns collection off.
     */
    private volatile boolean collectionEnabled;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        record("event " + name + (params == null ? "" : " " + params));
    }

    public void setUserProperty(String name, String value) {
        record("user property " + name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        record("screen " + screenName);
    }

    private void record(String entry) {
        if (collectionEnabled) {
            Log.i(TAG, entry);
        }
    }
}
