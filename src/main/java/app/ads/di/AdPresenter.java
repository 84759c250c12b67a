/*
 * Marker interface with no members; BannerAdPresenter implements it and
 * AdsModule.createBannerPresenter returns it.
 */
package app.ads.di;

public interface AdPresenter {
}
