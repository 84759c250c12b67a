package app.ads.di;

public final class FanAdsManagerFactory implements c.b.a_2 {

    public final AdsModule module;

    public FanAdsManagerFactory(AdsModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        // Needs no dependencies; each call yields a new disabled feature.
        return module.createFanAdsManager();
    }
}
