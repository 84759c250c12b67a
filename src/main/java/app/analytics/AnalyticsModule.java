/*
 * Builds the app's AnalyticsTracker as a GifAnalyticsTracker from a context and an ImageSource
 * passed on as preferences.
 */
package app.analytics;

import android.content.Context;

import app.image.io.ImageSource;

public class AnalyticsModule {
    public AnalyticsTracker createAnalyticsTracker(Context context, ImageSource preferences) {
        return new GifAnalyticsTracker(context, preferences);
    }
}
