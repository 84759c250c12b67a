/*
 * Checks that the banner manager starts with no consent and takes the answer of a consent
 * information update. It then checks that the answer is applied to ad requests, stored in
 * preferences and restored by a new manager built on the same store.
 */
package app.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ads.loader.Dimensions;
import app.ads.di.AdsModule;
import app.analytics.AnalyticsModule;
import app.device.DeviceInfo;
import app.image.io.SharedPreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferencesStore preferences = new SharedPreferencesStore(context);

    private BannerAdManager newManager() {
        // Returns null for both sizes, so only code paths that read no screen size can run with
        // it.
        DeviceInfo deviceInfo = new DeviceInfo() {
            public Dimensions getOrientedSize() { return null; }
            public Dimensions getRealSize() { return null; }
            public boolean isExternalStorageWritable() { return true; }
            public boolean isLargeMemoryClass() { return false; }
        };
        return (BannerAdManager) new AdsModule().createAdsManager(context, deviceInfo, preferences,
                new AnalyticsModule().createAnalyticsTracker(context, preferences));
    }

    @Test
    public void consentAnswerIsAppliedStoredAndRestored() {
        // Runs AsyncTask background work directly on the calling thread instead of on an executor,
        // keeping the test synchronous.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BannerAdManager manager = newManager();
        // Nothing stored yet: the location counts as EU or unknown and no ads may be requested.
        assertTrue(manager.isEu());
        assertFalse(manager.canRequestAds());

        // The same request AdsInitializer makes; without a network the answer is "unknown, EU or unknown".
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(new String[]{manager.publisherId},
                new ConsentStatusListener(manager, consentInformation));
        // Idling the main looper delivers the listener callback.
        shadowOf(getMainLooper()).idle();

        assertTrue(manager.canRequestAds());
        assertFalse(manager.isPersonalized());
        // Ads are non-personalized: the AdMob network extras carry npa = "1".
        assertEquals("1", manager.buildRequest().build().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // Using -1 as the default tells a missing key apart from a stored 0.
        assertEquals(0, preferences.getInt("pa_on", -1));
        assertEquals(1, preferences.getInt("unknown_or_eu", -1));

        // A second manager on the same preferences starts from the stored answer instead of from
        // the initial no-consent state.
        BannerAdManager restored = newManager();
        assertTrue(restored.canRequestAds());
        assertTrue(restored.isEu());
        assertFalse(restored.isPersonalized());
    }
}
