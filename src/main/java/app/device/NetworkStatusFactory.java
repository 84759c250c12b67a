/*
 * Dagger factory whose get resolves a Context and passes it to DeviceModule.createNetworkStatus,
 * yielding a new ConnectivityNetworkStatus on each call.
 */
package app.device;

import android.content.Context;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkStatusFactory implements Factory {
    public final DeviceModule module;
    public final Provider<Context> contextProvider;
    public NetworkStatusFactory(DeviceModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return this.module.createNetworkStatus(this.contextProvider.get());
    }
}
