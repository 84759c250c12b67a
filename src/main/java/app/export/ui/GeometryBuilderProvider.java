/*
 * Supplies a GeometryBuilder by delegating to SceneFactory.createGeometryBuilder. That method
 * constructs a new FieldGeometryBuilder, so every get returns a distinct instance.
 */
package app.export.ui;

import app.device.DeviceInfo;
import app.render.batch.GeometryBuilder;
import dagger.internal.Factory;

/**
 * Dagger factory for GeometryBuilder. The DeviceInfo is resolved again on every get call.
 */
public final class GeometryBuilderProvider implements Factory<GeometryBuilder> {
    public final SceneFactory factory;
    public final javax.inject.Provider<DeviceInfo> deviceInfoProvider;

    public GeometryBuilderProvider(SceneFactory factory,
        javax.inject.Provider<DeviceInfo> deviceInfoProvider) {
        this.factory = factory;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public GeometryBuilder get() {
        // The DeviceInfo is fetched before the factory call; any exception from the provider
        // propagates unchanged.
        return factory
            .createGeometryBuilder(deviceInfoProvider.get());
    }
}
