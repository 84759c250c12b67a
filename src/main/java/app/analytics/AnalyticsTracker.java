/*
 * Tracker type that adds no members to BaseTracker; GifAnalyticsTracker implements it.
 */
package app.analytics;

import app.analytics.api.BaseTracker;

public interface AnalyticsTracker extends BaseTracker {
}
