/*
 * Dagger factory that builds DeviceInfo through DeviceModule. Each get call resolves the window
 * manager, context and data provider from their providers and passes them to createDeviceInfo, so
 * every call yields a new DisplayDeviceInfo.
 */
package app.device;

import android.content.Context;
import android.view.WindowManager;

import app.image.io.DataProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceInfoFactory implements Factory {
    public final DeviceModule module;
    public final Provider<WindowManager> windowManagerProvider;
    public final Provider<Context> contextProvider;
    public final Provider<DataProvider> appDataProvider;
    public DeviceInfoFactory(DeviceModule module, Provider<WindowManager> windowManagerProvider, Provider<Context> contextProvider, Provider<DataProvider> appDataProviderProvider) {
        this.module = module;
        this.windowManagerProvider = windowManagerProvider;
        this.contextProvider = contextProvider;
        this.appDataProvider = appDataProviderProvider;
    }

    @Override
    public Object get() {
        // Any provider returning null makes the AbstractDeviceInfo constructor throw
        // IllegalArgumentException here.
        return this.module.createDeviceInfo(this.windowManagerProvider.get(),
                                            this.contextProvider.get(),
                                            this.appDataProvider.get());
    }
}
