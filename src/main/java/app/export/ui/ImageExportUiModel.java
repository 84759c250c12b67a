/*
 * Builds the image export scene around a single watermark image whose layer id must be 14, the
 * only key in its layout map. resolveElement looks descriptors up in that map by id.
 */
package app.export.ui;

import android.util.SparseArray;
import app.device.DeviceInfo;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;
import app.render.ui.InteractiveScene;
import app.render.ui.LayoutDescriptor;
import app.render.ui.TimedWidget;
import render.textured.mesh.TexturedMeshNode;
import ui.scene.Camera;

public class ImageExportUiModel
        extends InteractiveScene<TexturedMeshNode>
        implements ImageExportUiState {

    // Layout descriptors by element identifier.
    public static float marginDp = 2f;
    /**
     * marginDp is read when each instance builds this map, so changing it later leaves existing
     * instances unchanged.
     */
    public SparseArray<LayoutDescriptor> states = new SparseArray<LayoutDescriptor>() {
        {
            put(14, new LayoutDescriptor(
                    3,
                    9,
                    marginDp,
                    marginDp,
                    true, true));
        }
    };

    public ImageExportUiModel(DeviceInfo deviceInfo,
                              Renderer<Geometry> renderer, TimedWidget watermarkImage) {
        super(deviceInfo, renderer, false);
        if (watermarkImage == null)
            throw new IllegalArgumentException("watermarkImage cannot be null.");
        // A layer other than 14 is rejected because states holds a descriptor only under key 14.
        if (watermarkImage.layer != 14)
            throw new IllegalArgumentException("watermarkImage lineImage has invalid identifier.");
        // The image is added only after both checks pass, so a rejected argument leaves the scene
        // empty.
        addImage(watermarkImage);
    }

    @Override
    public LayoutDescriptor resolveElement(int id, Camera camera) {
        // Ids other than 14 return null from SparseArray.get.
        return states.get(id);
    }
}
