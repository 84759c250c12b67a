package app.analytics;

import android.content.Context;

import app.image.io.ImageSource;
import e.a.a_2;

/**
 * Each get() resolves the context, then the preferences, and yields a new tracker.
 */
public final class AnalyticsTrackerFactory implements c.b.a_2 {

    public final AnalyticsModule module;

    public final a_2<Context> contextProvider;

    public final a_2<ImageSource> imageSourceProvider;

    public AnalyticsTrackerFactory(
            AnalyticsModule module, a_2<Context> contextProvider,
            a_2<ImageSource> imageSourceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.imageSourceProvider = imageSourceProvider;
    }

    @Override
    public Object get() {
        return module.createAnalyticsTracker(contextProvider.get(), imageSourceProvider.get());
    }
}
