/*
 * Builds a scene holding a single HueWheelControl loading indicator, which must be non-null and
 * carry layer id 1, the only key in states. resolveElement returns that descriptor for id 1 and
 * null for any other id.
 */
package app.export.ui;

import android.util.SparseArray;
import app.device.DeviceInfo;
import app.render.HueWheelControl;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;
import app.render.ui.InteractiveScene;
import app.render.ui.LayoutDescriptor;
import render.textured.mesh.TexturedMeshNode;
import ui.scene.Camera;

public class LoadingUi
        extends InteractiveScene<TexturedMeshNode>
        implements LoadingUiState {

    // Layout descriptors by element identifier.
    public SparseArray<LayoutDescriptor> states = new SparseArray<LayoutDescriptor>() {
        {
            // The descriptor values match LoadingErrorUi's entry for its error image.
            put(1, new LayoutDescriptor(
                    2,
                    8,
                    0,
                    0,
                    true, true
            ));
        }
    };

    public LoadingUi(DeviceInfo deviceInfo, Renderer<Geometry> renderer,
                             HueWheelControl loadingIndicator) {
        super(deviceInfo, renderer, false);
        if (loadingIndicator == null)
            throw new IllegalArgumentException("loadingIndicator cannot be null.");
        // A wrong layer throws before addElement runs, so nothing is added to the scene on
        // failure.
        if (loadingIndicator.layer != 1)
            throw new IllegalArgumentException("loadingIndicator has invalid identifier.");
        addElement(loadingIndicator);
    }

    @Override
    public LayoutDescriptor resolveElement(int id, Camera camera) {
        return states.get(id);
    }
}
