package app.ads.banner;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Ignores its owner and every callback; onInitializationComplete does nothing.
 */
public class EmptyAdListener implements OnInitializationCompleteListener {

    public EmptyAdListener(final BannerAdManager owner) {}

    public void onInitializationComplete(final InitializationStatus initializationStatus) {}
}
