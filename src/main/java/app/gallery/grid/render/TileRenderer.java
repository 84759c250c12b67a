/*
 * Draws a TileGeometry as indexed triangles with one texture. The model matrix goes to the shader,
 * the texture is bound, and the interleaved vertex buffer feeds both position and texture
 * coordinates before the index buffer is drawn.
 */
package app.gallery.grid.render;

import android.opengl.GLES20;

import app.gallery.grid.geometry.TileGeometry;
import app.render.gl.OrthographicRenderer;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class TileRenderer extends OrthographicRenderer<TileGeometry, ShaderProgram> {
    public final Texture texture;

    public TileRenderer(final ShaderProgram shader, final Texture texture) {
        super(shader);

        if (texture == null) {
            throw new IllegalArgumentException("texture cannot be null.");
        }

        this.texture = texture;
    }

    @Override
    public void draw(final float[] modelMatrix, final TileGeometry geometry) {
        if (null != shader) {
            shader.setModelMatrix(modelMatrix);
        }

        texture.bind();

        Buffer vertexBuffer = geometry.getVertexBuffer();
        // A stride of 20 bytes matches five 4-byte floats per vertex. Position 3 skips x, y and z
        // so texture coordinates start at u, and resetting to 0 restores the buffer.
        shader.setPosition(vertexBuffer, 20);
        vertexBuffer.position(3);
        shader.setTextureCoordinates(vertexBuffer, 20);
        vertexBuffer.position(0);

        ShortBuffer indexBuffer = geometry.indexBuffer;
        // The index count is the buffer's limit, so that limit decides how much of the grid is
        // drawn.
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES,
                indexBuffer.limit(),
                GLES20.GL_UNSIGNED_SHORT,
                indexBuffer);
    }
}
