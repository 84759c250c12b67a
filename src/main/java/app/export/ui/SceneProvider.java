/*
 * Dagger factory that assembles an ExportOptionsMarker by taking one value from each of six
 * providers and passing them to SceneFactory.createScene. Each get asks every provider again, so
 * whether two scenes share a GeometryBuilder or Paintable depends on what those providers return.
 */
package app.export.ui;

import app.ads.AdsManager;
import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.photo.description.ImageSource;
import app.render.batch.GeometryBuilder;
import app.render.batch.Paintable;
import dagger.internal.Factory;

public final class SceneProvider implements Factory<ExportOptionsMarker> {
    public final SceneFactory factory;
    public final javax.inject.Provider<DataProvider> dataProviderProvider;
    public final javax.inject.Provider<AdsManager> adsManagerProvider;
    public final javax.inject.Provider<DeviceInfo> deviceInfoProvider;
    public final javax.inject.Provider<ImageSource> photoGalleryProvider;
    public final javax.inject.Provider<GeometryBuilder> geometryProvider;
    public final javax.inject.Provider<Paintable> targetGeometryProvider;

    public SceneProvider(SceneFactory factory,
        javax.inject.Provider<DataProvider> dataProviderProvider,
        javax.inject.Provider<AdsManager> adsManagerProvider,
        javax.inject.Provider<DeviceInfo> deviceInfoProvider,
        javax.inject.Provider<ImageSource> photoGalleryProvider,
        javax.inject.Provider<GeometryBuilder> geometryProvider,
        javax.inject.Provider<Paintable> targetGeometryProvider) {
        this.factory = factory;
        this.dataProviderProvider = dataProviderProvider;
        this.adsManagerProvider = adsManagerProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.photoGalleryProvider = photoGalleryProvider;
        this.geometryProvider = geometryProvider;
        this.targetGeometryProvider = targetGeometryProvider;
    }

    @Override
    public ExportOptionsMarker get() {
        // Java evaluates these arguments left to right, so a provider that throws keeps the later
        // ones from being called. The order matches createScene's parameters; if two same-typed
        // providers were swapped, it would still compile.
        return factory.createScene(dataProviderProvider.get(), adsManagerProvider.get(),
            deviceInfoProvider.get(), photoGalleryProvider.get(), geometryProvider.get(),
            targetGeometryProvider.get());
    }
}
