/*
 * Draws one ToggleButton as an indexed triangle mesh. draw picks the program from the button's
 * enabled flag and the atlas region from its state and geometry key, then passes the interleaved
 * vertex buffer and the index buffer to GL. The lifecycle methods are empty because the
 * TexturedLayer above prepares the programs, sets their projection and binds the atlas, so draw
 * must run after that layer's bind. Width and height come from the current region, so the reported
 * size can change with the button's state.
 */
package render.textured.mesh;

import android.opengl.GLES20;
import android.util.SparseArray;

import app.render.geometry.GridGeometry;
import app.render.gl.GridRenderer;
import app.render.gl.ShaderProgram;
import app.render.gl.TextureRegion;
import app.render.ui.ToggleButton;
import ui.scene.Camera;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws a button: the enabled or disabled program, and the up or down region of its geometry key.
 * The programs and the atlas are prepared and bound by the {@link TexturedLayer} above the button.
 */
public class TexturedMesh implements GridRenderer {
    public final ShaderProgram enabledShader;
    public final ShaderProgram disabledShader;
    /**
     * Regions keyed by the button's geometry key.
     */
    public final SparseArray<TextureRegion> upRegions;
    public final SparseArray<TextureRegion> downRegions;
    public final ToggleButton button;

    /**
     * Initializes the mesh.
     *
     * @param enabledShader [in] Program used while the button is enabled.
     * @param disabledShader [in] Program used while the button is disabled.
     * @param upRegions [in] Regions of the released states.
     * @param downRegions [in] Regions of the pressed states.
     * @param button [in] The button drawn.
     */
    public TexturedMesh(ShaderProgram enabledShader, ShaderProgram disabledShader,
                        SparseArray<TextureRegion> upRegions, SparseArray<TextureRegion> downRegions,
                        ToggleButton button) {
        this.enabledShader = enabledShader;
        this.disabledShader = disabledShader;
        this.upRegions = upRegions;
        this.downRegions = downRegions;
        this.button = button;
    }

    /**
     * The region of the button's current state and geometry key.
     */
    public TextureRegion getRegion() {
        // State 1 selects the pressed regions, and any other state selects the released ones.
        return (button.state == 1 ? downRegions : upRegions).get(button.geometryKey);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void bind() {
    }

    @Override
    public void unbind() {
    }

    @Override
    public void setProjection(Camera projectionParameters) {
    }

    @Override
    public void draw(float[] modelMatrix, GridGeometry geometry) {
        // The program is chosen on every draw, so a change to enabled shows on the next frame
        // without rebuilding anything.
        final ShaderProgram shader = button.enabled ? enabledShader : disabledShader;
        GLES20.glUseProgram(shader.programHandle);
        shader.setModelMatrix(modelMatrix);
        getRegion().bind();
        // 3 position floats followed by 2 texture floats, 20 bytes per vertex
        final FloatBuffer vertexBuffer = geometry.getVertexBuffer();
        shader.setPosition(vertexBuffer, 20);
        // Moving to float 3 makes the texture coordinates start at byte 12 of each 20-byte vertex.
        // The reset to 0 below lets the next draw start positions at the first float again.
        vertexBuffer.position(3);
        shader.setTextureCoordinates(vertexBuffer, 20);
        vertexBuffer.position(0);
        final ShortBuffer indexBuffer = geometry.indexBuffer;
        // The index count is the buffer's limit, so every index from 0 up to it is drawn as an
        // unsigned short, 3 per triangle.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    @Override
    public int getHeight() {
        return getRegion().getHeight();
    }

    @Override
    public int getWidth() {
        return getRegion().getWidth();
    }
}
