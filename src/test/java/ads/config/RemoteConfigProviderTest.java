/*
 * Drives the JSON ad configuration fetcher against a local ConfigServer started fresh for each
 * test. provider builds a fetcher through AdModule for a chosen SIM country. download runs its
 * configuration task to the end, lets the main looper deliver the result and waits for the queued
 * asset downloads. All fetchers in one test share one preferences store, so a configuration saved
 * by one is what the next one restores.
 */
package ads.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.ads.AdConfig;
import app.ads.AdModule;
import app.ads.JsonAdConfigFetcher;
import app.ads.di.AdsModule;
import app.ads.di.BannerAdPresenter;
import app.analytics.AnalyticsTracker;
import app.analytics.GifAnalyticsTracker;
import app.device.ConnectivityNetworkStatus;
import app.device.DeviceInfo;
import app.device.DeviceModule;
import app.device.NetworkStatus;
import app.device.TelephonyCountryInfo;
import app.host.ActivityHost;
import app.image.io.ApplicationDataProvider;
import app.image.io.FileManagerImpl;
import app.image.io.SharedPreferencesStore;
import app.log.Logger;
import com.evdenor.cameraclash.R;
import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The remote ad configuration against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferencesStore preferences = new SharedPreferencesStore(context);
    private ConfigServer server;
    /** What the logger was given: any logger, not only the app's no-op one, takes the messages. */
    private final List<Object> logged = new ArrayList<>();
    /**
     * A dynamic proxy answers every Logger call by recording its second argument and returns null.
     * The assertions search this list for message text.
     */
    private final Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(),
            new Class<?>[] {Logger.class}, (proxy, method, args) -> {
                logged.add(args[1]);
                return null;
            });

    @Before
    public void startServer() throws Exception {
        // Port 0 leaves the port choice open; fetchers reach the server only through
        // server.configUrl(), never through a fixed address.
        server = new ConfigServer("127.0.0.1", 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Builds the provider the way the app does, for a device in the given country. */
    private JsonAdConfigFetcher provider(String country) {
        // Sets the SIM country on the shadow TelephonyManager before the fetcher is built. The
        // tests pass both "US" and "us", and the first test expects the "us" entry for "US".
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
        AdModule module = new AdModule(server.configUrl());
        NetworkStatus network = new ConnectivityNetworkStatus(context);
        AnalyticsTracker tracker = new GifAnalyticsTracker(context, preferences);
        // Cast to JsonAdConfigFetcher so the tests can reach configTask, assetLock, pendingAssets
        // and the parse and asset methods.
        return (JsonAdConfigFetcher) module.createAdConfigFetcher(preferences, context, new TelephonyCountryInfo(context),
                module.createAdConfigLoader(network, logger, tracker), network, tracker, logger, new FileManagerImpl(logger));
    }

    /**
     * Runs the configuration download as MainPresenter starts it, waits for the asset downloads it
     * queues (so none outlives the test) and returns its result.
     */
    private boolean download(JsonAdConfigFetcher provider) throws Exception {
        // A new task each time, bound to this fetcher, since an AsyncTask instance runs only once.
        provider.configTask = provider.new ConfigDownloadTask();
        provider.configTask.executeParallel(new Void[0]);
        // get blocks until the background part finishes; its Boolean is the result this method
        // returns.
        Object result = provider.configTask.get();
        // Idling runs the work the task posted to the main thread. That way the assets it queues
        // are already in pendingAssets before the wait below.
        shadowOf(getMainLooper()).idle();
        // Read under the lock that also covers moving the file, so an empty list means the asset is in place.
        for (int i = 0; i < 200; i++) {
            // At most 200 rounds of 25 ms, about 5 seconds. If assets are still pending after
            // that, the method returns anyway.
            synchronized (provider.assetLock) {
                if (provider.pendingAssets.isEmpty()) {
                    break;
                }
            }
            Thread.sleep(25);
        }
        return (Boolean) result;
    }

    private static List<String> bannerIds(AdConfig config) {
        List<String> ids = new ArrayList<>();
        for (AdConfig.AdConfigEntry.BannerEntry banner : config.adConfigEntry.banners) {
            ids.add(banner.id);
        }
        return ids;
    }

    @Test
    public void countryEntryWinsElseLastEntryWithoutCountry() throws Exception {
        JsonAdConfigFetcher us = provider("US");
        assertTrue(download(us));
        assertEquals("us", us.getAdConfig().countryCode);
        assertEquals(Arrays.asList("banner_main_iab", "banner_setup_iab"), bannerIds(us.getAdConfig()));

        JsonAdConfigFetcher de = provider("DE");
        assertTrue(download(de));
        // There is no "de" entry, so the fetcher falls back to an entry without a country code and
        // countryCode stays null.
        assertNull(de.getAdConfig().countryCode);
        assertEquals(Arrays.asList("banner_main_bottom", "banner_setup_bottom", "banner_view"),
                bannerIds(de.getAdConfig()));
        // Also checks the first interstitial rate of the chosen fallback entry.
        assertEquals(3, de.getAdConfig().adConfigEntry.interstitials.get(0).rate);
    }

    @Test
    public void non200AnswerKeepsCachedConfiguration() throws Exception {
        JsonAdConfigFetcher provider = provider("us");
        assertTrue(download(provider));
        String cached = preferences.getString("current_configuration", null);

        server.configStatus = 503;
        // A 503 answer makes the download report false and logs the response code.
        assertFalse(download(provider));
        assertTrue(logged.contains("Error while downloading configuration - response code: 503"));
        // Neither the stored copy nor the fetcher's in-memory configuration is replaced after the
        // failed download.
        assertEquals(cached, preferences.getString("current_configuration", null));
        assertEquals("us", provider.getAdConfig().countryCode);
    }

    @Test
    public void newProviderRestoresCachedConfigurationWithoutNetwork() throws Exception {
        assertTrue(download(provider("us")));
        // With no active network, the next fetcher can only rely on the cached copy.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        JsonAdConfigFetcher offline = provider("us");
        // The new fetcher is fresh before any download, so it was restored from preferences when
        // it was built.
        assertTrue(offline.isFresh());
        assertEquals("us", offline.getAdConfig().countryCode);
        assertFalse(download(offline));
        // There is still only one configuration request: the offline download returned false
        // without reaching the server.
        assertEquals(1, server.configRequests.get());
    }

    @Test
    public void assetDownloadsOnceToVersionedName() throws Exception {
        JsonAdConfigFetcher provider = provider("us");
        assertTrue(download(provider));
        File asset = new File(context.getExternalFilesDir(null), "RemoteAssets/1_promo.txt");
        assertArrayEquals(ConfigServer.ASSET_BYTES, Files.readAllBytes(asset.toPath()));

        provider.downloadAssets();
        provider("us");
        assertTrue(provider.pendingAssets.isEmpty());
        // Only one asset request ever reached the server. Neither the second asset pass nor the
        // newly built fetcher downloaded the existing versioned file again.
        assertEquals(1, server.assetRequests.get());
    }

    @Test
    public void configurationWithoutMatchingEntryIsNotApplied() {
        JsonAdConfigFetcher provider = provider("de");
        // The only entry is for "fr" and there is no entry without a country. For a "de" device
        // nothing matches, so parseConfiguration returns false.
        assertFalse(provider.parseConfiguration(
                "{\"entries\":[{\"countryCode\":\"fr\",\"adConfig\":{\"banners\":[],\"interstitials\":[]}}]}", true));
        // Nothing is applied: the fetcher is not fresh and preferences hold no configuration.
        assertFalse(provider.isFresh());
        assertNull(preferences.getString("current_configuration", null));
    }

    @Test
    public void chosenEntryBannerIdsDecideWhichBannerShows() throws Exception {
        JsonAdConfigFetcher provider = provider("us");
        assertTrue(download(provider));
        DeviceInfo deviceInfo = new DeviceModule().createDeviceInfo((WindowManager) context.getSystemService(Context.WINDOW_SERVICE),
                context, new ApplicationDataProvider(logger, context, new FileManagerImpl(logger)));
        AnalyticsTracker tracker = new GifAnalyticsTracker(context, preferences);
        AdsModule ads = new AdsModule();
        BannerAdPresenter presenter = (BannerAdPresenter) ads.createBannerPresenter(new ConnectivityNetworkStatus(context),
                ads.createAdsManager(context, deviceInfo, preferences, tracker), ads.createFanAdsManager(), provider, tracker);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RelativeLayout top = new RelativeLayout(activity);
        final RelativeLayout bottom = new RelativeLayout(activity);
        activity.setContentView(bottom);
        ActivityHost host = new ActivityHost() {
            public Context getContext() { return activity; }
            public void startActivity(Intent intent) { activity.startActivity(intent); }
            public RelativeLayout getTopLayout() { return top; }
            public RelativeLayout getBottomLayout() { return bottom; }
            public void finish() { activity.finish(); }
        };

        // The "us" entry names the in-app-browser banners, not the bottom one.
        presenter.showBanner(host, "banner_main_bottom", false, false, R.color.window_background);
        // No child is added: a banner the chosen entry does not name puts nothing into the bottom
        // layout.
        assertEquals(0, bottom.getChildCount());
        presenter.showBanner(host, "banner_main_iab", false, false, R.color.window_background);
        assertEquals(R.id.activity_camera_clash_banner_iab_ad, bottom.getChildAt(0).getId());
    }
}
