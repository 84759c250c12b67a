/*
 * Builds a scene holding one error image, which must be non-null and carry layer id 3 to match the
 * only entry in states. resolveElement returns that entry for id 3 and null for any other id.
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

public class LoadingErrorUi
        extends InteractiveScene<TexturedMeshNode>
        implements LoadingErrorUiState {

    // Layout descriptors by element identifier.
    public SparseArray<LayoutDescriptor> states = new SparseArray<LayoutDescriptor>() {
        {
            // Same values as the loading indicator's entry in LoadingUi, under key 3 instead of 1.
            put(3, new LayoutDescriptor(
                    2,
                    8,
                    0,
                    0,
                    true, true));
        }
    };

    public LoadingErrorUi(DeviceInfo deviceInfo,
                          Renderer<Geometry> renderer, TimedWidget errorImage) {
        super(deviceInfo, renderer, false);
        if (errorImage == null)
            throw new IllegalArgumentException("errorImage cannot be null.");
        if (errorImage.layer != 3)
            throw new IllegalArgumentException("errorImage has invalid identifier.");
        // Registered with addImage, while LoadingUi registers its indicator with addElement.
        addImage(errorImage);
    }

    @Override
    public LayoutDescriptor resolveElement(int id, Camera camera) {
        return states.get(id);
    }
}
