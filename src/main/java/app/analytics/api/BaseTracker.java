package app.analytics.api;

/**
 * Declares no members; AnalyticsTracker extends it and callers cast to the implementing class.
 */
public interface BaseTracker {
}
