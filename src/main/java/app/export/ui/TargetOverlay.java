/*
 * Places horizontal and vertical line widgets, a target image and a move indicator in an
 * interactive scene, and moves the indicator to an unprojected screen point. The constructor
 * requires the four widgets to carry layers 15 to 18, registers them, hides the indicator and
 * sizes the lines from display density. resolveElement then serves each layer's LayoutDescriptor
 * from targetConfigs. Every mapToTarget call writes into the same unprojectedPoint buffer.
 */
package app.export.ui;

import android.util.SparseArray;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import ui.scene.Camera;
import ui.scene.SceneNode;
import app.render.geometry.Geometry;
import app.render.gl.BaseRenderer;
import app.render.gl.Renderer;
import app.render.ui.InteractiveScene;
import app.render.ui.LayoutDescriptor;
import app.render.ui.SizedWidget;
import app.render.ui.TimedWidget;
import render.textured.mesh.TexturedLayer;
import render.textured.mesh.TexturedMeshNode;

public class TargetOverlay extends InteractiveScene<TexturedMeshNode> implements ExportProgressState {
    /**
     * Scratch output for unproject that is reused across calls. mapToTarget reads only indices 0
     * and 1.
     */
    public final float[] unprojectedPoint = new float[4];

    // Layouts by element identifier: 15 horizontal line, 16 vertical line, 17 target image, 18 move indicator
    public SparseArray<LayoutDescriptor> targetConfigs = new SparseArray<LayoutDescriptor>(){{
        put(15, new LayoutDescriptor(1, 8, 0, 0, true, true));
        put(16, new LayoutDescriptor(2, 7, 0, 0, true, true));
        put(17, new LayoutDescriptor(2, 8, 0, 0, true, true));
        put(18, new LayoutDescriptor(2, 8, 0, 0, true, true));
    }};

    public TargetOverlay(DeviceInfo deviceInfo, Renderer<Geometry> renderer,
                    SizedWidget horizontalTargetLine, SizedWidget verticalTargetLine,
                    TimedWidget targetImage, TimedWidget targetMoveIndicatorImage) {
        super(deviceInfo, renderer, false);

        if (horizontalTargetLine == null) {
            throw new IllegalArgumentException("horizontalTargetLine cannot be null.");
        }
        // The required layers 15 to 18 are exactly the keys of targetConfigs.
        if (horizontalTargetLine.layer != 15) {
            throw new IllegalArgumentException("horizontalTargetLine has invalid identifier.");
        }
        if (verticalTargetLine == null) {
            throw new IllegalArgumentException("verticalTargetLine cannot be null.");
        }
        if (verticalTargetLine.layer != 16) {
            throw new IllegalArgumentException("verticalTargetLine has invalid identifier.");
        }
        if (targetImage == null) {
            throw new IllegalArgumentException("targetImage cannot be null.");
        }
        if (targetImage.layer != 17) {
            throw new IllegalArgumentException("targetImage has invalid identifier.");
        }

        if (targetMoveIndicatorImage == null) {
            throw new IllegalArgumentException("targetMoveIndicatorImage cannot be null.");
        }
        if (targetMoveIndicatorImage.layer != 18) {
            throw new IllegalArgumentException("targetMoveIndicatorImage has invalid identifier.");
        }

        addElement(horizontalTargetLine);
        addElement(verticalTargetLine);
        addImage(targetImage);
        addImage(targetMoveIndicatorImage);

        // The indicator is registered but hidden. mapToTarget moves it without changing visible,
        // so it stays hidden until its visible flag is set again.
        targetMoveIndicatorImage.visible = false;

        // The cast means a DeviceInfo that is not an AbstractDeviceInfo throws ClassCastException
        // here. At density 2.0, for example, lines are 3 * 2.0 = 6 px thick.
        final float scale = ((AbstractDeviceInfo) deviceInfo).displayMetrics.density;
        final float lineThickness = 3 * scale;
        // The int cast truncates: density 1.5 gives 4.5, which is stored as 4.
        horizontalTargetLine.height = (int) (lineThickness);
        // The long dimension is fixed at 20000 regardless of density.
        horizontalTargetLine.width = 20000;
        verticalTargetLine.width = (int) (lineThickness);
        verticalTargetLine.height = 20000;
    }

    @Override
    public LayoutDescriptor resolveElement(int identifier, Camera activeCamera) {
        // SparseArray.get returns null for a key not listed in targetConfigs, so identifiers
        // outside 15 to 18 resolve to null.
        return targetConfigs.get(identifier);
    }

    /**
     * Writes result, which needs at least two slots, only when the renderer has
     * projectionParameters. Otherwise result and the indicator are left unchanged.
     */
    public void mapToTarget(float x, float y, float[] result) {
        final Renderer renderer = graphics;
        // graphics is cast to both BaseRenderer and TexturedLayer, so the renderer must be of both
        // types or a ClassCastException follows.
        if (((BaseRenderer) renderer).projectionParameters != null) {
            ((TexturedLayer) renderer).unproject(x, y, 0.1F, unprojectedPoint);

            final SceneNode indicator = getImage(18);
            // The indicator gets the unprojected x and y with a fixed z of -1, not the 0.1 depth
            // passed to unproject.
            indicator.setPosition(unprojectedPoint[0], unprojectedPoint[1], -1);

            result[0] = unprojectedPoint[0];
            result[1] = unprojectedPoint[1];
        }
    }
}
