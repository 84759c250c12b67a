/*
 * Answers network questions through the system ConnectivityManager, which the constructor requires
 * and otherwise fails with IllegalStateException. isDataRestricted only reports true on API N or
 * later while the active network is metered.
 */
package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectivityNetworkStatus implements NetworkStatus {

    public final ConnectivityManager connectivityManager;

    public ConnectivityNetworkStatus(Context applicationContext) {
        this.connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (this.connectivityManager == null) {
            throw new IllegalStateException("Connectivity manager not available.");
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public boolean isDataRestricted() {
        // On API levels below N or on unmetered networks this returns false without reading the
        // background status.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.connectivityManager.isActiveNetworkMetered()) {
            int restrictStatus = this.connectivityManager.getRestrictBackgroundStatus();
            return (restrictStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) // Data Saver is on
                    || (restrictStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
        }

        return false;
    }

    public boolean isConnected() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }
}
