package app.ads;

/**
 * Configuration, containing values used by third-party SDKs for showing advertisements.
 */
public class AdConfig extends ads.config.AdConfig {

    public AdConfig(
            String countryCode,
            AdConfigEntry adConfigEntry,
            RemoteAssetEntry[] remoteAssetEntries
    ) {
        // Passes all values straight to the base configuration class.
        super(countryCode, adConfigEntry, remoteAssetEntries);
    }
}
