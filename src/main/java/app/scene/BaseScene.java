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
    public final AdsManager controller;

    // Constructors
    public BaseScene(DataProvider dataProvider, AdsManager controller, DeviceInfo deviceInfoProvider) {
        super(dataProvider, deviceInfoProvider);
        // The controller is stored without a null check and may be null.
        this.controller = controller;
    }
}
