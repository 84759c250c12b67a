/*
 * Checks that the analytics tracker sends nothing until the license agreement is recorded. After
 * that, a saved GIF must be logged exactly once as an event under the FirebaseAnalytics log tag.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ads.loader.Dimensions;
import app.ads.banner.BannerAdManager;
import app.ads.banner.BannerAdManager.AdRequestHolder;
import app.device.DeviceInfo;
import app.dialog.AlertDialogFactory;
import app.image.io.ApplicationDataProvider;
import app.image.io.FileManagerImpl;
import app.image.io.SharedPreferencesStore;
import app.license.DefaultLicenseAcceptance;
import app.log.NoOpLogger;

@RunWith(RobolectricTestRunner.class)
public class GifAnalyticsTrackerTest {
    @Test
    public void eventsAreCollectedOnlyAfterTheAgreement() {
        // AsyncTask background work runs inline, so recording the acceptance completes on the test
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesStore preferences = new SharedPreferencesStore(context);
        GifAnalyticsTracker tracker = (GifAnalyticsTracker) new AnalyticsModule().createAnalyticsTracker(context, preferences);
        tracker.onGifSaved(context, 3);
        // Before acceptance the event leaves no log line.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        NoOpLogger logger = new NoOpLogger();
        DeviceInfo deviceInfo = new DeviceInfo() {
            public Dimensions getOrientedSize() { return null; }
            public Dimensions getRealSize() { return null; }
            public boolean isExternalStorageWritable() { return true; }
            public boolean isLargeMemoryClass() { return false; }
        };
        // Recording acceptance through DefaultLicenseAcceptance, with a real banner manager,
        // switches collection on.
        new DefaultLicenseAcceptance(preferences, new ApplicationDataProvider(logger, context, new FileManagerImpl(logger)),
                new AlertDialogFactory(), tracker, new BannerAdManager(context, new AdRequestHolder(), deviceInfo,
                preferences, tracker, "pub-0", "app-0")).recordAcceptance();
        // Main-thread work posted by the acceptance runs here, before the second event.
        shadowOf(getMainLooper()).idle();
        tracker.onGifSaved(context, 3);

        // There is only one line, so the event sent before acceptance was dropped rather than
        // queued and sent later. The event name is "gif_saved_" followed by the count.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertEquals("event gif_saved_3", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }
}
