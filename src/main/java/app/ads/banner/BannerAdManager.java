package app.ads.banner;

import app.util.MathUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.logging.AnalyticsLogger;
import app.ads.AdsManager;
import app.device.DeviceInfo;
import app.host.ActivityHost;
import app.image.io.ImageSource;
import app.image.io.SharedPreferencesStore;
import ads.loader.ParallelAsyncTask;
import app.analytics.api.BaseTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.evdenor.corelibrary.ads.BannerAdPlaceholder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages AdMob ads and the user's ad consent.
 */
public class BannerAdManager implements AdsManager {
    /**
     * buildRequest adds every one of these ids, in this order, to each request builder.
     */
    public static final String[] testDeviceIds = {
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "EF2BA20D38010A9F98488C1976806738",
            "05DE47F6D7E6AB63931EE6EE9F56B461",
            "F2264698BE7AEAD0143DABA796D48910",
            "58A7DD24E27055F093242954A886F524",
            "EC7FE61F4554B08A9CFCA9DD1D6AE660",
            "5B65884C9CC0C32B1A3017E7658D016C",
            "B7C5A4C0F3DB7670E6DCFBCABAA58701",
            "5BBFC400FCBABC8948880B71FE72A575"
    };

    public final Context context;
    public final BaseTracker tracker;
    public final ImageSource preferences;
    public final String publisherId;
    /**
     * Holds one ad object per unit id. loadAd adds entries and this class never removes them.
     */
    public final Map<String, InterstitialAd> adsByUnit = new HashMap<>();
    // Ads whose loading failed and which are reloaded on next request.
    public final List<InterstitialAd> pendingAds = new ArrayList<>();
    // Lock object for synchronizing updated consent flags.
    public final Object lock = new Object();
    public boolean initialized;
    // true, if ads must be personalized, false otherwise.
    public boolean personalizedAds;
    // true, if the request location is in the EU or unknown, false otherwise.
    public boolean isEu;
    // true, if ads may be requested, false otherwise.
    public boolean canRequest;

    public BannerAdManager(final Context applicationContext,
                           final AdRequestHolder adRequestHolder, final DeviceInfo deviceInfo,
                           final ImageSource sharedPreferencesProvider, final BaseTracker analyticsTracker,
                           final String publisherId, final String appId) {
        // Throws IllegalArgumentException for a null context, holder, device info, tracker or
        // preferences. The holder and device info are only checked, not kept.
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        if (adRequestHolder == null) {
            throw new IllegalArgumentException("adViewConfiguration cannot be null.");
        }
        if (deviceInfo == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        if (analyticsTracker == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null.");
        }
        if (sharedPreferencesProvider == null) {
            throw new IllegalArgumentException("sharedPreferencesProvider cannot be null.");
        }
        MathUtils.checkNotNull(publisherId, "publisherId");
        MathUtils.checkNotNull(appId, "appId");

        this.context = applicationContext;
        this.preferences = sharedPreferencesProvider;
        this.tracker = analyticsTracker;
        this.publisherId = publisherId;

        // Restoring ads consent.
        int personalized = ((SharedPreferencesStore)preferences).getInt("pa_on", 0);
        // A missing key reads as -1, giving isEu true and canRequest false. A stored 0 gives isEu
        // false and canRequest true; a stored 1 makes both true.
        int unknownOrEu = ((SharedPreferencesStore)preferences).getInt("unknown_or_eu", -1);
        // store is false, so the restored values aren't written back. The tracker must be an
        // AnalyticsLogger, because updateConsent casts it even on this call.
        this.updateConsent(personalized > 0, unknownOrEu == 1 || unknownOrEu == -1, unknownOrEu >= 0, false);
    }

    /**
     * @return true, if ads can be requested, false otherwise.
     */
    public boolean canRequestAds() {
        // Each getter takes the lock separately, so two values read through two getters may come
        // from different updates.
        synchronized (this.lock) {
            return this.canRequest;
        }
    }

    public final boolean isPersonalized() {
        synchronized (this.lock) {
            return this.personalizedAds;
        }
    }

    /**
     * Personalization is read once per builder, so a later consent change only affects the next
     * builder. Callers call build() on the result, as loadBannerAd and loadAdRequest do.
     */
    public final AdRequest.Builder buildRequest() {
        final AdRequest.Builder adBuilder = new AdRequest.Builder();
        for (int i = 0; i < testDeviceIds.length; ++i) {
            adBuilder.addTestDevice(testDeviceIds[i]);
        }

        if (!this.isPersonalized()) {
            // Request a non-personalized ad.
            Bundle npaBundle = new Bundle();
            npaBundle.putString("npa", "1");
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, npaBundle);
        }

        return adBuilder;
    }

    /**
     * @return true, if the request location is in the EU or unknown, false otherwise.
     */
    public boolean isEu() {
        synchronized (this.lock) {
            return this.isEu;
        }
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Removes the banner ad view from the bottom layout of the activity, if found.
     * @param activity to find ad view in.
     */
    public void removeBannerAd(final ActivityHost activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        final RelativeLayout bottomLayout = activity.getBottomLayout();
        if (bottomLayout != null) {
            // Only the bottom layout is searched, whereas getBannerAdView also checks the
            // placeholder. The return after the first match ends the loop before removeView shifts
            // the later indices.
            for (int i = 0; i < bottomLayout.getChildCount(); ++i) {
                final View view = bottomLayout.getChildAt(i);
                if (view instanceof BannerAdView) {
                    final BannerAdView adView = (BannerAdView) view;
                    // Makes the same calls as pauseBannerAd and destroyBannerAd, in that order,
                    // before the view is detached.
                    adView.adView.pause();
                    adView.adView.destroy();
                    bottomLayout.removeView(view);
                    return;
                }
            }
        }
    }

    /**
     * Resumes the ad view if found within activity; the scenes call it when they resume.
     * @param activity to find ad view in.
     */
    public void resumeBannerAd(final ActivityHost activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        // A missing ad view is ignored here, whereas loadBannerAd throws
        // IllegalArgumentException for it.
        final BannerAdView adView = getBannerAdView(activity);

        if (adView != null) {
            adView.adView.resume();
        }
    }

    public final void loadBannerAd(final ActivityHost activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        final BannerAdView adView = getBannerAdView(activity);

        if (adView != null) {
            // Builds a fresh request, so the current consent flags apply.
            adView.adView.loadAd(buildRequest().build());
        } else {
            throw new IllegalArgumentException("activity argument is not valid - ad view cannot be retrieved.");
        }
    }

    public final void updateConsent(final boolean personalized, final boolean isEu, final boolean canRequest,
                                    final boolean store) {
        // The three flags are replaced under the lock. The tracker call and the save happen
        // outside it.
        synchronized (this.lock) {
            this.personalizedAds = personalized;
            this.isEu = isEu;
            this.canRequest = canRequest;
        }

        ((AnalyticsLogger)this.tracker).setPersonalized(personalized);

        if (store) {
            // Save to shared preferences in background.
            new ConsentSaveTask(this.preferences, personalized, isEu,
                    null).executeParallel();
        }
    }

    public void pauseBannerAd(final ActivityHost activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        final BannerAdView adView = getBannerAdView(activity);
        if (adView != null) {
            adView.adView.pause();
        }
    }

    public final BannerAdPlaceholder findPlaceholder(final ActivityHost activity) {
        // The activity must not be null. Returns the first BannerAdPlaceholder among the top
        // layout's direct children, or null.
        final RelativeLayout topMostLayout = activity.getTopLayout();
        if (topMostLayout == null) {
            return null;
        }
        for (int i = 0; i < topMostLayout.getChildCount(); ++i) {
            final View view = topMostLayout.getChildAt(i);
            if (view instanceof BannerAdPlaceholder) {
                return (BannerAdPlaceholder) view;
            }
        }
        return null;
    }

    public final BannerAdView getBannerAdView(final ActivityHost activity) {
        // Searches the bottom layout first, then falls back to the placeholder. The fallback also
        // runs when the bottom layout exists but holds no BannerAdView.
        final RelativeLayout bottomLayout = activity.getBottomLayout();
        if (bottomLayout == null) {
            return getBannerAdViewFromPlaceholder(activity);
        }
        for (int i = 0; i < bottomLayout.getChildCount(); ++i) {
            final View view = bottomLayout.getChildAt(i);
            if (view instanceof BannerAdView) {
                return (BannerAdView) view;
            }
        }
        return getBannerAdViewFromPlaceholder(activity);
    }

    public final BannerAdView getBannerAdViewFromPlaceholder(final ActivityHost activity) {
        FrameLayout placeholder = findPlaceholder(activity);
        if (placeholder != null) {
            // Only the placeholder's first child is checked.
            final View view = placeholder.getChildAt(0);
            if (view instanceof BannerAdView) {
                return (BannerAdView)view;
            }
        }
        return null;
    }

    public void destroyBannerAd(final ActivityHost activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        final BannerAdView adView = getBannerAdView(activity);
        if (adView != null) {
            adView.adView.destroy();
        }
    }

    /**
     * Shows the ad of the unit if it is loaded, otherwise starts or retries loading it.
     * @return true, if the ad was shown, false otherwise.
     */
    public boolean loadAd(final String adUnitId) {
        // Whitespace-only ids are rejected as well, since "  " trims to "".
        if (adUnitId == null || adUnitId.trim().equals("")) {
            throw new IllegalArgumentException("adUnitId cannot be null or whitespace.");
        }

        final boolean showingAdView;

        InterstitialAd ad = adsByUnit.get(adUnitId);
        if (ad != null) {
            // If the ad is loaded, it is shown and true is returned. Otherwise a new request
            // goes out only for an ad listed in pendingAds.
            if (ad.isLoaded()) {
                ad.show();
                showingAdView = true;
            } else {
                if (this.pendingAds.contains(ad)) {
                    this.pendingAds.remove(ad);
                    this.loadAdRequest(ad);
                }
                showingAdView = false;
            }
        } else {
            // The first call for a unit creates the ad, attaches the listener, caches it and
            // starts loading. The ad is cached before the request so later calls find it, and this
            // call returns false.
            ad = new InterstitialAd(context);
            ad.setAdUnitId(adUnitId);
            ad.setAdListener(new BannerLoadListener(ad));
            this.adsByUnit.put(adUnitId, ad);
            this.loadAdRequest(ad);
            showingAdView = false;
        }
        return showingAdView;
    }

    public final void loadAdRequest(InterstitialAd ad) {
        ad.loadAd(buildRequest().build());
    }

    /**
     * Stores each flag as 1 or 0, never -1. fakeListener is never read, and updateConsent passes
     * null.
     */
    public static class ConsentSaveTask extends ParallelAsyncTask<Void, Void, Void> {
        public final ImageSource preferences;
        public final boolean personalized;
        public final boolean unknownOrEu;

        public ConsentSaveTask(final ImageSource sharedPreferencesProvider,
                               final boolean personalized, final boolean unknownOrEu, final EmptyAdListener fakeListener) {
            MathUtils.checkNotNull(sharedPreferencesProvider, "sharedPreferencesProvider");
            this.preferences = sharedPreferencesProvider;
            this.personalized = personalized;
            this.unknownOrEu = unknownOrEu;
        }

        @Override
        public Void doInBackground(final Void... voids) {
            ((SharedPreferencesStore)preferences).putInt("pa_on", personalized ? 1 : 0);
            ((SharedPreferencesStore)preferences).putInt("unknown_or_eu", unknownOrEu ? 1 : 0);
            return null;
        }
    }

    public static class AdRequestHolder {}

    public class BannerLoadListener extends AdListener {

        public final InterstitialAd ad;

        public BannerLoadListener(final InterstitialAd ad) {
            this.ad = ad;
        }

        @Override
        public void onAdClosed() {
            // Requests the ad again through the manager each time the shown ad is closed.
            loadAdRequest(this.ad);
        }

        @Override
        public void onAdFailedToLoad(final int errorCode) {
            // Queues the ad for loadAd to retry; errorCode is not used.
            pendingAds.add(this.ad);
        }
    }
}
