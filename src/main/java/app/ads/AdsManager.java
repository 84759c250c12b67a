package app.ads;

/**
 * Declares no members; BannerAdManager implements it and callers cast to that class.
 */
public interface AdsManager {
}
