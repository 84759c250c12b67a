/*
 * Exercises BannerAdPresenter on a hand-built host. Its bottom layout holds a content view and the
 * top layout, and the top layout in turn holds a banner placeholder. setUp sets the fetcher's
 * current entry directly to two banner ids, so no download runs. One test adds a bottom banner,
 * checks its layout rules and that a repeat call adds nothing, then removes it. The other test
 * checks that the medium rectangle goes into the placeholder only when both given dimensions reach
 * 300 x 250.
 */
package app.ads.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdenor.cameraclash.R;
import com.evdenor.corelibrary.ads.BannerAdPlaceholder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.config.AdConfig.AdConfigEntry;
import ads.config.AdConfig.RemoteAssetEntry;
import ads.config.RemoteConfigDownloader;
import ads.loader.Dimensions;
import app.ads.AdConfig;
import app.ads.JsonAdConfigFetcher;
import app.ads.banner.BannerAdView;
import app.analytics.AnalyticsModule;
import app.analytics.AnalyticsTracker;
import app.device.ConnectivityNetworkStatus;
import app.device.DeviceInfo;
import app.device.TelephonyCountryInfo;
import app.host.ActivityHost;
import app.image.io.FileManagerImpl;
import app.image.io.SharedPreferencesStore;
import app.log.NoOpLogger;

@RunWith(RobolectricTestRunner.class)
public class BannerAdPresenterTest {
    private Host host;
    private BannerAdPresenter presenter;

    /** An activity whose main (bottom) layout holds one view and whose top layout holds a placeholder. */
    static class Host implements ActivityHost {
        /**
         * setup creates, starts and resumes a plain activity for the layouts to live in.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RelativeLayout bottom = new RelativeLayout(activity);
        final RelativeLayout top = new RelativeLayout(activity);
        final View content = new View(activity);
        final BannerAdPlaceholder placeholder = new BannerAdPlaceholder(activity);

        Host() {
            // content goes in first, then top, so bottom starts with exactly two children; the
            // first test's counts rely on this.
            bottom.addView(content, new RelativeLayout.LayoutParams(10, 10));
            top.addView(placeholder);
            bottom.addView(top);
            // bottom becomes the content view, so views added to it are attached to the activity's
            // window.
            activity.setContentView(bottom);
        }

        public Context getContext() { return activity; }
        public void startActivity(Intent intent) { activity.startActivity(intent); }
        public RelativeLayout getTopLayout() { return top; }
        public RelativeLayout getBottomLayout() { return bottom; }
        public void finish() { activity.finish(); }
    }

    @Before
    public void setUp() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        SharedPreferencesStore preferences = new SharedPreferencesStore(context);
        AnalyticsTracker tracker = new AnalyticsModule().createAnalyticsTracker(context, preferences);
        ConnectivityNetworkStatus network = new ConnectivityNetworkStatus(context);
        NoOpLogger logger = new NoOpLogger();
        // The downloader points at a loopback URL; the tests shown never start a download, since
        // the entry is set on the next line.
        JsonAdConfigFetcher config = new JsonAdConfigFetcher(preferences, context, new TelephonyCountryInfo(context),
                new RemoteConfigDownloader(network, logger, tracker, "http://127.0.0.1/"), network, tracker, logger,
                new FileManagerImpl(logger));
        // The only entry has no country code and names banner_main_bottom and banner_main_iab,
        // with no interstitials, native ads or remote assets.
        config.setCurrentEntry(new AdConfig(null, new AdConfigEntry(new AdConfigEntry.BannerEntry[]{
                new AdConfigEntry.BannerEntry("banner_main_bottom"), new AdConfigEntry.BannerEntry("banner_main_iab")},
                new AdConfigEntry.InterstitialEntry[0], new AdConfigEntry.NativeAdEntry[0]), new RemoteAssetEntry[0]), false);
        AdsModule module = new AdsModule();
        DeviceInfo deviceInfo = new DeviceInfo() {
            public Dimensions getOrientedSize() { return null; }
            public Dimensions getRealSize() { return null; }
            public boolean isExternalStorageWritable() { return true; }
            public boolean isLargeMemoryClass() { return false; }
        };
        presenter = (BannerAdPresenter) module.createBannerPresenter(network,
                module.createAdsManager(context, deviceInfo, preferences, tracker), module.createFanAdsManager(), config, tracker);
        host = new Host();
    }

    @Test
    public void showBannerAddsBannerAtBottomAndRemoveBannerTakesItOut() {
        presenter.showBanner(host, "banner_main_bottom", false, false, R.color.window_background);

        // It is found by the bottom banner id inside bottom, so the presenter added it there, and
        // it is a BannerAdView.
        View banner = host.bottom.findViewById(R.id.activity_camera_clash_banner_bottom_ad);
        assertTrue(banner instanceof BannerAdView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // Anchored to the bottom edge of bottom.
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The last child before the banner now sits above it.
        assertEquals(banner.getId(), ((RelativeLayout.LayoutParams) host.top.getLayoutParams()).getRule(RelativeLayout.ABOVE));

        // A second call adds no second banner.
        presenter.showBanner(host, "banner_main_bottom", false, false, R.color.window_background);
        // Three children: content, top and the one banner.
        assertEquals(3, host.bottom.getChildCount());

        presenter.removeBanner(host);
        assertNull(host.bottom.findViewById(R.id.activity_camera_clash_banner_bottom_ad));
        // Back to content and top only.
        assertEquals(2, host.bottom.getChildCount());
    }

    @Test
    public void tryShowBannerPlacesMediumRectangleOnlyWhereItFits() {
        // The default test screen is mdpi, so the 300 x 250 dp rectangle needs 300 x 250 pixels.
        assertFalse(presenter.tryShowBanner(host, "banner_main_iab", 300, 249, true));
        // A width one pixel short fails just as a height one pixel short did. Both calls leave the
        // placeholder empty.
        assertFalse(presenter.tryShowBanner(host, "banner_main_iab", 299, 250, true));
        assertEquals(0, host.placeholder.getChildCount());

        // Exactly 300 x 250 fits.
        assertTrue(presenter.tryShowBanner(host, "banner_main_iab", 300, 250, true));
        // The rectangle goes into the placeholder in the top layout, not into bottom.
        View banner = host.placeholder.getChildAt(0);
        assertEquals(R.id.activity_camera_clash_banner_iab_ad, banner.getId());
        // The ads manager returns the very view that was placed, for this host.
        assertSame(banner, ((app.ads.banner.BannerAdManager) presenter.adsManager).getBannerAdView(host));
    }
}
