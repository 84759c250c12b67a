/*
 * Keeps the analytics tracker and the context that an ad model is built from, and adds no
 * behaviour of its own.
 */
package core.ads;

import android.content.Context;

import ads.model.AdModel;
import app.analytics.AnalyticsTracker;

/**
 * Ad model over the application resources, created by CoreModule.
 */
public class ResourceAdModel implements AdModel {
    public final AnalyticsTracker analyticsTracker;
    public final Context context;

    public ResourceAdModel(AnalyticsTracker analyticsTracker, Context context) {
        this.analyticsTracker = analyticsTracker;
        this.context = context;
    }
}
