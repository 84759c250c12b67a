/*
 * Holds the GIF export scene, which adds no widgets and keeps an empty layout map.
 */
package app.export.ui;

import android.util.SparseArray;
import app.device.DeviceInfo;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;
import app.render.ui.InteractiveScene;
import app.render.ui.LayoutDescriptor;
import render.textured.mesh.TexturedMeshNode;
import ui.scene.Camera;

public class GifExportUiModel
        extends InteractiveScene<TexturedMeshNode>
        implements GifExportUiState {

    // Layout descriptors by element identifier.
    public SparseArray<LayoutDescriptor> states = new SparseArray<LayoutDescriptor>() {
        {
        }
    };

    public GifExportUiModel(DeviceInfo deviceInfo, Renderer<Geometry> renderer) {
        super(deviceInfo, renderer, false);
    }

    @Override
    public LayoutDescriptor resolveElement(int id, Camera camera) {
        // The states map starts empty, so SparseArray.get returns null for every id unless entries
        // are put into the public map later.
        return states.get(id);
    }
}
