package app.di.module;

import android.content.Context;

import app.analytics.AnalyticsTracker;

import ads.model.AdModel;

import core.ads.ResourceAdModel;

/**
 * Provides core objects for the application.
 */
public class CoreModule {

    /**
     * Creates a {@link AdModel} object.
     *
     * @param appContext   application context.
     * @param analyticsTracker analytics tracker passed to the model.
     * @return a new {@link AdModel} object.
     */
    public AdModel createAdModel(Context appContext, AnalyticsTracker analyticsTracker) {
        // The tracker comes first in the constructor call, while this method receives the context
        // first.
        return new ResourceAdModel(analyticsTracker, appContext);
    }
}
