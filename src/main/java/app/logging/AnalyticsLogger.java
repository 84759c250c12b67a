/*
 * Wraps the analytics service instance for a context and forwards the app's events, user
 * properties and screen changes to it. At construction it reads the stored consent value once and
 * switches collection on or off to match, so the consent must be applied again whenever that value
 * changes. Events with one value carry it under the key "value", and errors go out as an "error"
 * event with the message as that value.
 */
package app.logging;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.image.io.ImageSource;
import app.image.io.SharedPreferencesStore;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events to the analytics service. Nothing is collected until the user has
 * agreed to analytics: the licence dialog stores firebase_analytics_agreement = 1 and then calls
 * applyAgreement.
 */
public class AnalyticsLogger {
    public final ImageSource preferencesProvider;
    public final FirebaseAnalytics analytics;

    public AnalyticsLogger(final Context context, final ImageSource preferences) {
        this.preferencesProvider = preferences;
        this.analytics = FirebaseAnalytics.getInstance(context);
        // Called at construction so that collection is off from the start unless consent was
        // already stored.
        applyAgreement(this.analytics);
    }

    /**
     * Switches collection on if the stored agreement is 1, off otherwise.
     */
    public void applyAgreement(final FirebaseAnalytics analytics) {
        // A missing key reads as 0, so a fresh install collects nothing until the agreement is
        // stored.
        final int agreement = ((SharedPreferencesStore) preferencesProvider).getInt("firebase_analytics_agreement", 0);
        analytics.setAnalyticsCollectionEnabled(agreement == 1);
    }

    /**
     * Tells the service whether its data may be used to personalize ads.
     */
    public void setPersonalized(final boolean personalized) {
        // The flag travels as the text "true" or "false", not as a boolean.
        analytics.setUserProperty("allow_personalized_ads", String.valueOf(personalized));
    }

    public void logEvent(final String event) {
        analytics.logEvent(event, null);
    }

    public void logEvent(final String event, final String value) {
        final Bundle params = new Bundle();
        // Every single-value event uses this same parameter key, whatever the event name.
        params.putString("value", value);
        analytics.logEvent(event, params);
    }

    public void logError(final String message) {
        logEvent("error", message);
    }

    public void onActivityStarted(final Context context, final Activity activity) {
        // The screen name is the activity's simple class name, so renaming an activity class
        // changes how its screen is reported.
        analytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), null);
    }

    /**
     * The service ends a screen by itself when the next one starts.
     */
    public void onActivityStopped(final Context context, final Activity activity) {
    }
}
