package app.analytics;

import android.content.Context;

import app.image.io.ImageSource;
import app.logging.AnalyticsLogger;

import java.util.Locale;

public class GifAnalyticsTracker extends AnalyticsLogger implements AnalyticsTracker {
    public GifAnalyticsTracker(Context context, ImageSource preferences) {
        super(context, preferences);
    }

    public void onGifSaved(Context context, int gifIndex) {
        // Locale.US keeps the digits ASCII, so index 3 logs "gif_saved_3" in any device locale.
        logEvent(String.format(Locale.US, "gif_saved_%d", gifIndex));
    }

    /**
     * The number is part of the event name, so each value logs as a separate event.
     */
    public void onGifExported(Context context, int contextId) {
        logEvent(String.format(Locale.US, "gif_export_%d", contextId));
    }

    public void onGifShared(Context context, int gifIndex) {
        logEvent(String.format(Locale.US, "gif_share_%d", gifIndex));
    }
}
