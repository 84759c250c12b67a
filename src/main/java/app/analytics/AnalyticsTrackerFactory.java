/*
 * Dagger factory that resolves the context and ImageSource providers on each get() and passes them
 * to AnalyticsModule.createAnalyticsTracker, so each call yields a new GifAnalyticsTracker.
 */
package app.analytics;

import dagger.internal.Factory;
import javax.inject.Provider;
import android.content.Context;

import app.image.io.ImageSource;

public final class AnalyticsTrackerFactory implements Factory {

    public final AnalyticsModule module;

    public final Provider<Context> contextProvider;

    /**
     * Supplies the ImageSource that GifAnalyticsTracker receives as its preferences.
     */
    public final Provider<ImageSource> imageSourceProvider;

    public AnalyticsTrackerFactory(
            AnalyticsModule module, Provider<Context> contextProvider,
            Provider<ImageSource> imageSourceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.imageSourceProvider = imageSourceProvider;
    }

    @Override
    public Object get() {
        return module.createAnalyticsTracker(contextProvider.get(), imageSourceProvider.get());
    }
}
