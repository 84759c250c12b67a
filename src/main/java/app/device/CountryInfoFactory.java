/*
 * Dagger factory whose get resolves a Context from its provider and passes it to
 * DeviceModule.createCountryInfo, yielding a new TelephonyCountryInfo on each call.
 */
package app.device;

import android.content.Context;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CountryInfoFactory implements Factory {
    public final DeviceModule module;
    public final Provider<Context> contextProvider;
    public CountryInfoFactory(DeviceModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return this.module.createCountryInfo(this.contextProvider.get());
    }
}
