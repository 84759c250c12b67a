/*
 * Static lookup tables keyed by string ids. BannerAdPresenter turns a config banner id into an ad
 * unit string through getAdUnitId and into a view id through viewIds, so every banner id it shows
 * needs an entry in both maps.
 */
package app.ads.di;

import com.evdenor.cameraclash.R;

import java.util.HashMap;
import java.util.Map;

public class AdUnitIds {
    /**
     * Double-brace initialization fills an anonymous HashMap subclass once, when the class loads;
     * the public map stays mutable.
     */
    public static final Map<String, String> adUnitIds = new HashMap<String, String>() {{

        // Banners
        put("banner_main_bottom", "ca-app-pub-0000000000000000/0000000001");
        put("banner_main_iab", "ca-app-pub-0000000000000000/0000000002");
        put("banner_setup_bottom", "ca-app-pub-0000000000000000/0000000003");
        put("banner_setup_iab", "ca-app-pub-0000000000000000/0000000004");
        put("banner_view", "ca-app-pub-0000000000000000/0000000005");

        // Interstitials
        put("interstitial_view", "ca-app-pub-0000000000000000/0000000006");
    }};

    /**
     * Has no key for interstitial_view; the banner methods unbox the lookup with intValue(), so a
     * configured banner id missing here throws NullPointerException.
     */
    public static final Map<String, Integer> viewIds = new HashMap<String, Integer>() {{
        put("banner_main_bottom", R.id.activity_camera_clash_banner_bottom_ad);
        put("banner_main_iab", R.id.activity_camera_clash_banner_iab_ad);
        put("banner_setup_bottom", R.id.activity_setup_banner_bottom_ad);
        put("banner_setup_iab", R.id.activity_setup_clash_banner_iab_ad);
        put("banner_view", R.id.activity_photo_view_banner_ad);
    }};

    public static final Map<String, String> fanPlacementIds = new HashMap<String, String>() {{
        put("fan_main", "0000000000000000_0000000000000001");
        put("fan_main_nb", "0000000000000000_0000000000000002");
        put("fan_setup", "0000000000000000_0000000000000003");
        put("fan_setup_nb", "0000000000000000_0000000000000004");
    }};

    /**
     * Returns null for an unknown id; the presenter's banner methods reject a null or empty result
     * with IllegalArgumentException.
     */
    public static String getAdUnitId(String adId) {
        return adUnitIds.get(adId);
    }
}
