/*
 * Creation methods used by the Dagger factories; each call builds a new DisplayDeviceInfo,
 * TelephonyCountryInfo or ConnectivityNetworkStatus from the given arguments.
 */
package app.device;

import android.content.Context;
import android.view.WindowManager;

import app.image.io.DataProvider;

public class DeviceModule {

    public DeviceInfo createDeviceInfo(WindowManager windowManager, Context context, DataProvider appDataProvider) {
        return new DisplayDeviceInfo(windowManager, context, appDataProvider);
    }


    public CountryInfo createCountryInfo(Context context) {
        return new TelephonyCountryInfo(context);
    }

    public NetworkStatus createNetworkStatus(Context context) {
        return new ConnectivityNetworkStatus(context);
    }

}
