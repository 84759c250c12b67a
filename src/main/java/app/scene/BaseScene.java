package app.scene;

import app.ads.AdsManager;
import app.device.DeviceInfo;
import app.image.io.DataProvider;
import ui.scene.SpriteFactory;

/**
 * Base scene implementation.
 */
public abstract class BaseScene extends SpriteFactory {
    // Variables
    public final AdsManager adsManager;

    // Constructors
    public BaseScene(DataProvider dataProvider, AdsManager adsManager, DeviceInfo deviceInfoProvider) {
        super(dataProvider, deviceInfoProvider);
        // The ads manager is stored without a null check and may be null.
        this.adsManager = adsManager;
    }
}
