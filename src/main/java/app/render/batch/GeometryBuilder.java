/*
 * Declares how a photo surface's point geometry is filled from a render state, and how field width
 * and height follow from camera, zoom and depth. Implementations also report fixed maximum index
 * and vertex counts.
 */
package app.render.batch;

import ui.scene.Camera;

/**
 * Builds the field geometry of a photo surface.
 */
public interface GeometryBuilder {
    /**
     * Fills the point geometry for the render state; returns the points per field.
     */
    int buildPoints(PointGeometry geometry, RenderState renderState, float depth);

    /**
     * Writes the field width and height for the camera into fieldSize.
     */
    void computeFieldSize(Camera camera, float zoom, float[] fieldSize, float depth);

    int getMaxIndexCount();

    int getMaxVertexCount();
}
