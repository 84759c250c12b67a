/*
 * Creates the setup settings object, which is a SetupLayoutModel built from the data provider, the
 * ads manager and the device info.
 */
package app.setup.ui.layout;

import androidx.annotation.NonNull;

import app.ads.AdsManager;
import app.image.io.DataProvider;
import app.device.DeviceInfo;

public class SetupLayoutFactory {

    public SetupSettings createLayout(@NonNull final DataProvider dataProvider,
                               @NonNull final AdsManager adsManager,
                               @NonNull final DeviceInfo deviceInfo) {

        return new SetupLayoutModel(dataProvider, adsManager, deviceInfo);
    }
}
