package app.export.ui;

import app.ads.AdsManager;
import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.photo.description.ImageSource;
import app.render.batch.GeometryBuilder;
import app.render.batch.Paintable;
import dagger.internal.Factory;

/**
 * Dagger factory for the export scene. Each get call resolves all six dependencies again and
 * builds a new scene.
 */
public final class SceneProvider implements Factory<ExportOptionsMarker> {
    public final SceneFactory factory;
    public final javax.inject.Provider<DataProvider> uiProvider;
    public final javax.inject.Provider<AdsManager> adsManagerProvider;
    public final javax.inject.Provider<DeviceInfo> cameraProvider;
    public final javax.inject.Provider<ImageSource> photoGalleryProvider;
    public final javax.inject.Provider<GeometryBuilder> geometryProvider;
    public final javax.inject.Provider<Paintable> targetGeometryProvider;

    public SceneProvider(SceneFactory factory,
        javax.inject.Provider<DataProvider> uiProvider,
        javax.inject.Provider<AdsManager> adsManagerProvider,
        javax.inject.Provider<DeviceInfo> cameraProvider,
        javax.inject.Provider<ImageSource> photoGalleryProvider,
        javax.inject.Provider<GeometryBuilder> geometryProvider,
        javax.inject.Provider<Paintable> targetGeometryProvider) {
        this.factory = factory;
        this.uiProvider = uiProvider;
        this.adsManagerProvider = adsManagerProvider;
        this.cameraProvider = cameraProvider;
        this.photoGalleryProvider = photoGalleryProvider;
        this.geometryProvider = geometryProvider;
        this.targetGeometryProvider = targetGeometryProvider;
    }

    @Override
    public ExportOptionsMarker get() {
        // The providers are called in argument order. A null from the ads, gallery or either
        // geometry provider makes the scene constructor throw IllegalArgumentException.
        return factory.createScene(uiProvider.get(), adsManagerProvider.get(),
            cameraProvider.get(), photoGalleryProvider.get(), geometryProvider.get(),
            targetGeometryProvider.get());
    }
}
