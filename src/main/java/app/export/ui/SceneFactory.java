/*
 * Builds the parts of the export scene. createScene wraps its arguments in a new
 * ConstellationScene, which throws IllegalArgumentException when adsManager, photoGalleryManager
 * or either builder is null. The two builder methods return a new FieldGeometryBuilder or
 * TileGeometryBuilder on every call, and the factory keeps no state.
 */
package app.export.ui;

import app.ads.AdsManager;
import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.photo.description.ImageSource;
import app.render.batch.GeometryBuilder;
import app.render.batch.FieldGeometryBuilder;
import app.render.batch.Paintable;
import app.gallery.grid.geometry.TileGeometryBuilder;

public class SceneFactory {
    public ExportOptionsMarker createScene(DataProvider dataProvider, AdsManager adsManager,
                                           DeviceInfo deviceInfo,
                                           ImageSource photoGalleryManager, GeometryBuilder geometryBuilder,
                                           Paintable targetGeometryBuilder) {
        return new ConstellationScene(
            dataProvider, adsManager, deviceInfo, photoGalleryManager, geometryBuilder,
            targetGeometryBuilder);
    }

    public GeometryBuilder createGeometryBuilder(DeviceInfo deviceInfo) {
        return new FieldGeometryBuilder(deviceInfo);
    }

    public Paintable createTargetGeometryBuilder() {
        return new TileGeometryBuilder();
    }
}
