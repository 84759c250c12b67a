package app.ads;

import ads.config.AdConfigProvider;

/**
 * Provides {@link AdConfig} objects.
 */
public interface AdConfigFetcher extends AdConfigProvider<AdConfig> {
}
