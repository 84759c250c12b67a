/*
 * Turns a screen position in pixels back into a scene point by running its normalized device
 * coordinate through the inverse of the current projection. Rendering itself is inherited from
 * MultiShaderOrthoRenderer, which also supplies the viewport and projectionMatrix read here.
 */
package render.textured.mesh;

import android.opengl.Matrix;

import app.render.gl.MultiShaderOrthoRenderer;
import app.render.gl.ShaderProgram;

/**
 * Orthographic multi-shader renderer of a UI layer that maps screen points back into the scene.
 */
public class TexturedMeshNode extends MultiShaderOrthoRenderer {
    /**
     * Scratch storage: the inverse projection, then the normalized device point.
     */
    public final float[] inverseMatrix = new float[16];
    public final float[] devicePoint = new float[4];

    /**
     * Initializes the renderer.
     *
     * @param shaders [in] The shaders this renderer handles.
     * @param setSamplers [in] True if the shaders should be linked and their samplers set in prepare.
     */
    public TexturedMeshNode(Iterable<ShaderProgram> shaders, boolean setSamplers) {
        super(shaders, setSamplers);
    }

    /**
     * Maps a screen point to scene coordinates through the current projection.
     *
     * @param x [in] Screen x in pixels, from the left edge.
     * @param y [in] Screen y in pixels, from the top edge.
     * @param depth [in] Depth from 0 (near plane) to 1 (far plane).
     * @param worldPoint [out] The scene point (x, y, z, 1); at least 4 elements.
     */
    public void unproject(float x, float y, float depth, float[] worldPoint) {
        // Pixels become normalized device coordinates, with y flipped because screen y grows
        // downward. On a 480 x 800 viewport, the point (240, 0) becomes (0, 1).
        devicePoint[0] = 2.0f * x / viewport[2] - 1.0f;
        devicePoint[1] = 1.0f - 2.0f * y / viewport[3];
        devicePoint[2] = 2.0f * depth - 1.0f;
        devicePoint[3] = 1.0f;
        // The projection is inverted on every call, so a projection changed between calls is
        // always honoured. Both scratch arrays are overwritten each time.
        Matrix.invertM(inverseMatrix, 0, projectionMatrix, 0);
        Matrix.multiplyMV(worldPoint, 0, inverseMatrix, 0, devicePoint, 0);
        // Dividing by w undoes any perspective term. When the projection's last row is (0, 0, 0,
        // 1), w stays 1 and the divide changes nothing.
        final float w = worldPoint[3];
        worldPoint[0] /= w;
        worldPoint[1] /= w;
        worldPoint[2] /= w;
        worldPoint[3] = 1.0f;
    }
}
