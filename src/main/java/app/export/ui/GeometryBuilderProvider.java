package app.export.ui;

import app.device.DeviceInfo;
import app.render.batch.Drawable2;
import dagger.internal.Factory;

/**
 * Dagger factory for Drawable2. The DeviceInfo is resolved again on every get call.
 */
public final class GeometryBuilderProvider implements Factory<Drawable2> {
    public final SceneFactory factory;
    public final javax.inject.Provider<DeviceInfo> managerProvider;

    public GeometryBuilderProvider(SceneFactory factory,
        javax.inject.Provider<DeviceInfo> managerProvider) {
        this.factory = factory;
        this.managerProvider = managerProvider;
    }

    @Override
    public Drawable2 get() {
        // Each call yields a new FieldGeometryBuilder.
        return factory
            .createGeometryBuilder(managerProvider.get());
    }
}
