/*
 * Dagger factory whose get() returns AdsModule.createFanAdsManager(), a new DisabledFeature on
 * each call.
 */
package app.ads.di;

import dagger.internal.Factory;

public final class FanAdsManagerFactory implements Factory {

    public final AdsModule module;

    public FanAdsManagerFactory(AdsModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return module.createFanAdsManager();
    }
}
