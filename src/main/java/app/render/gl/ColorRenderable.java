package app.render.gl;

import android.opengl.GLES20;

import app.render.geometry.Geometry;
import app.render.geometry.GridGeometry;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * \brief Draws the {@link GridGeometry} passed to {@link #draw(float[], Geometry)} in a single
 * color with alpha blending.
 */
public class ColorRenderable extends BlendPass {

    /**
     * Initializes a new instance of the {@link ColorRenderable} class.
     *
     * @param shader        [in] The {@link ColorShaderProgram} shader program to use with this renderer pass.
     * @param clearBuffers  [in] True if buffers should be cleared in this pass before drawing. Otherwise
     *                      false.
     * @param color         [in] The RGBA color to set.
     */
    public ColorRenderable(ColorShaderProgram shader, boolean clearBuffers, float[] color) {
        // This is standard alpha blending: result = src * srcAlpha + dst * (1 - srcAlpha). The
        // pass always enables it, whatever clearBuffers says.
        super(true, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, shader);

        if (color == null) {
            throw new IllegalArgumentException("color cannot be null");
        }

        // Field initializers run before this body, so the target array already exists. The
        // argument must hold at least four values.
        System.arraycopy(color, 0, this.color, 0, this.color.length);
    }

    /**
     * Draws the passed geometry onto the GL context.
     *
     * @param modelMatrix [in] The modelMatrix to use during rendering.
     * @param geometry    [in] The {@link GridGeometry} to render.
     */
    @Override
    public void draw(float[] modelMatrix, Geometry geometry) {
        // Any geometry other than GridGeometry fails here with ClassCastException.
        final GridGeometry gridGeometry = (GridGeometry) geometry;

        if (shader != null) {
            shader.setModelMatrix(modelMatrix);
        }

        ((ColorShaderProgram) shader).setColor(color);

        // Pass the vertex data, 5 floats of 4 bytes per vertex
        final FloatBuffer vertexBuffer = gridGeometry.getVertexBuffer();
        final int strideBytes = 20;

        ((ColorShaderProgram) shader).setPosition(vertexBuffer, strideBytes);

        // The index buffer's limit is the index count and its position 0 is the start, both as set
        // by setIndices.
        final ShortBuffer indexBuffer = gridGeometry.indexBuffer;

        // Draw the geometry
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    /**
     * Binds the pass and uses the {@link ColorShaderProgram} shader's program.
     */
    @Override
    public void bind() {
        super.bind();
        // draw uploads the color uniform, which only reaches this program while it is in use.
        GLES20.glUseProgram(((ColorShaderProgram) shader).programHandle);
    }

    /**
     * The color to set to all components.
     */
    public final float[] color = new float[4];
}
