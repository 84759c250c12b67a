/*
 * Dagger factory whose get returns SceneFactory.createTargetGeometryBuilder, a new
 * TileGeometryBuilder on each call, with no other dependencies.
 */
package app.export.ui;

import app.render.batch.Paintable;
import dagger.internal.Factory;

public final class TargetGeometryBuilderProvider implements Factory<Paintable> {
    public final SceneFactory factory;

    public TargetGeometryBuilderProvider(SceneFactory factory) {
        this.factory = factory;
    }

    @Override
    public Paintable get() {
        return factory
            .createTargetGeometryBuilder();
    }
}
