/*
 * Turns a JSON configuration into an AdConfig made of banner, interstitial and native ad unit
 * entries plus remote asset entries. parseEntry and getDefaultEntry override methods of
 * RemoteConfigProvider, which receives every constructor argument; getAdConfig returns that base
 * class's current entry. A missing required key makes parseEntry throw JSONException, so no
 * partial AdConfig is returned.
 */
package app.ads;

import android.content.Context;

import ads.config.ConfigDownloader;
import ads.config.RemoteConfigProvider;

import app.analytics.AnalyticsTracker;
import app.device.CountryInfo;
import app.device.NetworkStatus;
import app.image.io.FileManager;
import app.image.io.ImageSource;
import app.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AdConfigFetcher} using JSON configuration format.
 */
public class JsonAdConfigFetcher extends RemoteConfigProvider<AdConfig> implements AdConfigFetcher {

    /**
     * Keeps no fields of its own; every collaborator goes unchanged to RemoteConfigProvider.
     */
    public JsonAdConfigFetcher(
            ImageSource preferences,
            Context appContext,
            CountryInfo countryInfo,
            ConfigDownloader configDownloader,
            NetworkStatus networkStatus,
            AnalyticsTracker analyticsTracker,
            Logger logger,
            FileManager fileManager
    ) {
        super(preferences, appContext, countryInfo, configDownloader, networkStatus, analyticsTracker, logger, fileManager);
    }

    @Override
    public AdConfig parseEntry(JSONObject rootJson) throws JSONException {
        // isNull is true both for a JSON null and for a missing key, so either case gives a null
        // country code rather than an exception.
        String countryCode = rootJson.isNull("countryCode") ? null : rootJson.getString("countryCode");
        // adConfig and its banners array are required: getJSONObject and getJSONArray throw
        // JSONException when the key is absent.
        JSONObject adConfigEntryJson = rootJson.getJSONObject("adConfig");
        JSONArray bannersJson = adConfigEntryJson.getJSONArray("banners");
        AdConfig.AdConfigEntry.BannerEntry[] bannerEntries = new AdConfig.AdConfigEntry.BannerEntry[bannersJson.length()];
        for (int i = 0; i < bannersJson.length(); i++) {
            JSONObject bannerJson = bannersJson.getJSONObject(i);
            // Only the string id is read from each banner; other keys are ignored.
            bannerEntries[i] = new AdConfig.AdConfigEntry.BannerEntry(bannerJson.getString("id"));
        }
        // interstitials is required as well, though an empty array is accepted and yields no
        // entries.
        JSONArray interstitialJson = adConfigEntryJson.getJSONArray("interstitials");
        AdConfig.AdConfigEntry.InterstitialEntry[] interstitialEntries = new AdConfig.AdConfigEntry.InterstitialEntry[interstitialJson.length()];
        for (int i = 0; i < interstitialJson.length(); i++) {
            JSONObject interstitialEntryJson = interstitialJson.getJSONObject(i);
            // priority defaults to 0 and type to null when their keys are absent.
            int priority = 0;
            String type = null;
            if (interstitialEntryJson.has("priority")) {
                priority = interstitialEntryJson.getInt("priority");
            }
            if (interstitialEntryJson.has("type")) {
                type = interstitialEntryJson.getString("type");
            }
            // exclusive defaults to true when the key is missing or its value cannot be read as a
            // boolean.
            boolean exclusive = interstitialEntryJson.optBoolean("exclusive", true);
            // id and rate are required, and rate must be readable as an int; otherwise
            // JSONException is thrown.
            interstitialEntries[i] = new AdConfig.AdConfigEntry.InterstitialEntry(interstitialEntryJson.getString("id"), interstitialEntryJson.getInt("rate"), priority, type, exclusive);
        }
        AdConfig.AdConfigEntry.NativeAdEntry[] nativeAdEntries;
        // native is optional; without it the entry gets an empty native array.
        if (adConfigEntryJson.has("native")) {
            JSONArray nativeAdArray = adConfigEntryJson.getJSONArray("native");
            nativeAdEntries = new AdConfig.AdConfigEntry.NativeAdEntry[nativeAdArray.length()];
            for (int i = 0; i < nativeAdArray.length(); i++) {
                JSONObject nativeAdEntryJson = nativeAdArray.getJSONObject(i);
                String id = nativeAdEntryJson.getString("id");
                // optString gives an empty string when detail is absent.
                String detail = nativeAdEntryJson.optString("detail");
                // An empty detail, or one longer than three characters, enables all three sizes; a
                // missing detail or "smlx" both give small, medium and large set to true.
                if (detail == null || detail.length() <= 0 || detail.length() > 3) {
                    nativeAdEntries[i] = new AdConfig.AdConfigEntry.NativeAdEntry(id, true, true, true);
                }
                else {
                    // Each size is on when its letter appears anywhere in detail,
                    // case-sensitively: "sm" gives small and medium but not large, and "x" turns
                    // all three off.
                    boolean small = detail.contains("s");
                    boolean medium = detail.contains("m");
                    boolean large = detail.contains("l");
                    nativeAdEntries[i] = new AdConfig.AdConfigEntry.NativeAdEntry(id, small, medium, large);
                }
            }
        }
        else {
            nativeAdEntries = new AdConfig.AdConfigEntry.NativeAdEntry[0];
        }
        AdConfig.AdConfigEntry adConfigEntry = new AdConfig.AdConfigEntry(bannerEntries, interstitialEntries, nativeAdEntries);

        AdConfig.RemoteAssetEntry[] remoteAssetEntries;
        // assets is optional; when it is absent the config gets an empty asset array.
        if (!rootJson.has("assets")) {
            remoteAssetEntries = new AdConfig.RemoteAssetEntry[0];
        }
        else {
            JSONArray assetsJson = rootJson.getJSONArray("assets");
            remoteAssetEntries = new AdConfig.RemoteAssetEntry[assetsJson.length()];
            for (int i = 0; i < assetsJson.length(); i++) {
                JSONObject remoteAsset = assetsJson.getJSONObject(i);
                String remoteId = remoteAsset.getString("id");
                String remoteUrl = remoteAsset.getString("url");
                // Each asset needs an id, a url and an int version.
                int remoteVersion = remoteAsset.getInt("version");

                remoteAssetEntries[i] = new AdConfig.RemoteAssetEntry(remoteId, remoteUrl, remoteVersion);
            }
        }
        return new AdConfig(countryCode, adConfigEntry, remoteAssetEntries);
    }

    /**
     * Returns whatever RemoteConfigProvider currently holds; no parsing or downloading happens
     * here.
     */
    public AdConfig getAdConfig() {
        return super.getCurrentEntry();
    }

    /**
     * Creates new empty arrays on each call with a null country code, so the result names no ad
     * units and no assets.
     */
    @Override
    public AdConfig getDefaultEntry() {
        AdConfig.AdConfigEntry.BannerEntry[] bannerEntries = new AdConfig.AdConfigEntry.BannerEntry[0];
        AdConfig.AdConfigEntry.InterstitialEntry[] interstitialEntries = new AdConfig.AdConfigEntry.InterstitialEntry[0];
        AdConfig.AdConfigEntry.NativeAdEntry[] nativeAdEntries = new AdConfig.AdConfigEntry.NativeAdEntry[0];
        AdConfig.AdConfigEntry adConfigEntry = new AdConfig.AdConfigEntry(
                bannerEntries,
                interstitialEntries,
                nativeAdEntries
        );
        AdConfig.RemoteAssetEntry[] remoteAssetEntries = new AdConfig.RemoteAssetEntry[0];
        return new AdConfig(null, adConfigEntry, remoteAssetEntries);
    }
}
