package app.render.gl;

import android.opengl.GLES20;

import app.render.geometry.Geometry;
import app.render.geometry.GridGeometry;
import app.render.geometry.IndexedGeometry;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Renders static geometry with pre-defined texture. Heavily uses provided shader.
 */
public class GeometryRenderPass extends BaseRenderer<GridGeometry, ShaderProgram> implements GridRenderer {
    /** Shared {@link Texture}. */
    public final Texture texture;

    /**
     * super receives the shader before the null check runs.
     */
    public GeometryRenderPass(Texture texture, ShaderProgram shaderProgram) {
        super(shaderProgram);
        if (shaderProgram == null) {
            throw new IllegalArgumentException("shaderProgram cannot be null.");
        }
        if (texture == null) {
            throw new IllegalArgumentException("texture cannot be null.");
        }
        this.texture = texture;
    }

    /**
     * Generates texture.
     * @see app.render.gl.BaseRenderer#prepare()
     */
    public void prepare() {
        texture.update();
    }

    /**
     * Does only the flat non-animated geometry rendering.
     * 
     * @see app.render.gl.BaseRenderer#draw(float[], app.render.geometry.Geometry)
     */
    public void draw(float[] matrix, GridGeometry geometry) {
    	// Any geometry other than GridGeometry throws ClassCastException; a null geometry gets
    	// past the cast.
    	IndexedGeometry gridGeo = geometry;
    	GLES20.glUseProgram(shader.programHandle);
        if (shader != null) {
        	shader.setModelMatrix(matrix);
        }
        if (gridGeo == null) {
            throw new IllegalArgumentException("geometry cannot be null.");
        }
        // bind shared texture
        texture.bind();
        // pass vertex buffer: 3 position floats followed by 2 texture floats, 20 bytes per vertex
        Buffer vertexBuffer = gridGeo.getVertexBuffer();
        // The stride of 20 bytes is five floats per vertex.
        shader.setPosition(vertexBuffer, 20);
        // Moving to float 3 makes the texture pointer start at the first s coordinate. The
        // attribute pointer reads the buffer position at call time.
        vertexBuffer.position(3);
        shader.setTextureCoordinates(vertexBuffer, 20);
        // The buffer is reset so the next pass starts at position data again.
        vertexBuffer.position(0);
        
        ShortBuffer ibuf = gridGeo.indexBuffer;
        // The whole index buffer up to its limit is drawn as triangles, so the count must be a
        // multiple of 3.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, ibuf.limit(), GLES20.GL_UNSIGNED_SHORT, ibuf);
    }

    public int getWidth() {
        return texture.getWidth();
    }

    public int getHeight() {
        return texture.getHeight();
    }
}
