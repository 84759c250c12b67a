/*
 * Logs GIF save, export and share events through the inherited logEvent, appending the quality
 * index to a fixed event prefix.
 */
package app.analytics;

import android.content.Context;

import app.image.io.ImageSource;
import app.logging.AnalyticsLogger;

import java.util.Locale;

public class GifAnalyticsTracker extends AnalyticsLogger implements AnalyticsTracker {
    public GifAnalyticsTracker(Context context, ImageSource preferences) {
        super(context, preferences);
    }

    public void onGifSaved(Context context, int qualityIndex) {
        // Locale.US formats %d with ASCII digits, so qualityIndex 2 gives gif_saved_2 on any
        // device locale, and -1 gives gif_saved_-1.
        logEvent(String.format(Locale.US, "gif_saved_%d", qualityIndex));
    }

    public void onGifExported(Context context, int qualityIndex) {
        logEvent(String.format(Locale.US, "gif_export_%d", qualityIndex));
    }

    public void onGifShared(Context context, int qualityIndex) {
        logEvent(String.format(Locale.US, "gif_share_%d", qualityIndex));
    }
}
