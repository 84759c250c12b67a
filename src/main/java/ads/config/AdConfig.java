/*
 * Holds one ad configuration: an optional country code, the banner, interstitial and native ad
 * ids, and versioned remote asset entries. Callers build the nested entries first, pass them as
 * arrays to AdConfigEntry, and then pass that entry and the asset array to AdConfig. Each
 * constructor validates its arguments and throws IllegalArgumentException on null, empty or
 * non-positive input, so a built object never holds those values in the checked fields.
 */
package ads.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdConfig {
    public final String countryCode;
    public final RemoteAssetEntry[] remoteAssetEntries;
    public final AdConfigEntry adConfigEntry;

    public AdConfig(String countryCode, AdConfigEntry adConfigEntry, RemoteAssetEntry[] remoteAssetEntries) {

        // The country code may be null; both arrays are required and kept by reference, not copied.
        if (adConfigEntry == null)
            throw new IllegalArgumentException("adConfigurationEntry cannot be null");

        // An empty array passes this check, and the entries inside it are not checked for null.
        if (remoteAssetEntries==null)
            throw new IllegalArgumentException("remoteAssetEntries cannot be null");

        this.countryCode = countryCode;
        this.adConfigEntry = adConfigEntry;
        this.remoteAssetEntries = remoteAssetEntries;


    }


    /** Lists the configured ads. */
    public static class AdConfigEntry {

        /** Banner ads configurations. */
        public final List<BannerEntry> banners;

        /** Interstitial ads configurations. */
        public final List<InterstitialEntry> interstitials;

        /**
         * Native ad entries, exposed as a read-only list in the same way as banners and
         * interstitials.
         */
        public final List<NativeAdEntry> nativeAds;

        /**
         * Empty arrays are accepted and give empty lists; only the arrays themselves are checked
         * for null, not their elements.
         */
        public AdConfigEntry(BannerEntry[] banners, InterstitialEntry[] interstitials, NativeAdEntry[] nativeAdEntries) {

            if (banners == null) {
                throw new IllegalArgumentException("banners cannot be null");
            }

            if (interstitials == null) {
                throw new IllegalArgumentException("interstitials cannot be null");
            }

            if (nativeAdEntries == null) {
                throw new IllegalArgumentException("nativeAds cannot be null");
            }

            // Arrays.asList wraps the caller's array without copying it, so the list is a
            // read-only view and later writes to that array show through it.
            this.banners = Collections.unmodifiableList(
                    Arrays.asList(banners));

            this.interstitials = Collections.unmodifiableList(
                    Arrays.asList(interstitials));

            this.nativeAds = Collections.unmodifiableList(Arrays.asList(nativeAdEntries));
        }

        /** Specify a banner ad configuration entry. */
        public static class BannerEntry {

            /** Banner identifier. */
            public final String id;

            /** Initializes a new instance of the class. */
            public BannerEntry(String id) {
                // Only null and "" are rejected; an id made of spaces, such as " ", is kept.
                if (id == null || id.length() == 0) {
                    throw new IllegalArgumentException("id cannot be null or empty");
                }
                this.id = id;
            }
        }

        /**
         * Describes a native ad by its id, which must be non-empty.
         */
        public static class NativeAdEntry {

            /** Native ad identifier. */
            public final String id;

            /** Initializes a new instance of the class. */
            public NativeAdEntry(String id, boolean small, boolean medium, boolean large) {
                if (id == null || id.length() == 0) {
                    throw new IllegalArgumentException("id cannot be null or empty");
                }
                this.id = id;
            }
        }

        /** Manages a configuration entry for interstitials. */
        public static class InterstitialEntry {

            public final String id;

            /** Ad frequency rate. */
            public final int rate;

            /**
             * A rate of 1 or more is required: rate 0 or -3 throws, and rate 1 is kept.
             */
            public InterstitialEntry(String id, int rate, int priority,  String type, boolean exclusive) {

                if (id == null || id.length() == 0) {
                    throw new IllegalArgumentException("id cannot be null or empty");
                }

                if (rate <= 0) {
                    throw new IllegalArgumentException("rate cannot be <= 0");
                }

                this.rate = rate;
                this.id = id;

            }
        }
    }

    /**
     * A downloadable asset named by id, with the url to fetch it from and a version that must be
     * at least 1.
     */
    public static class RemoteAssetEntry {

        public final String id;
        public final int version;
        public final String url;

        public RemoteAssetEntry(String id, String url, int version) {

            if (id == null || id.length() == 0) {
                throw new IllegalArgumentException("id cannot be null or empty");
            }

            // The url is only checked for null or empty here; it is not parsed, so a malformed
            // address still passes.
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url cannot be null or empty");
            }

            if (version <= 0) {
                throw new IllegalArgumentException("version cannot be <= 0");
            }

            this.id = id;
            this.url = url;
            this.version = version;

        }
    }
}
