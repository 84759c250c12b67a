package app.gl.texture.draw;

import android.opengl.GLES20;

import app.render.batch.TexturedSpriteBatch;
import app.render.geometry.Geometry;
import app.render.gl.OrthographicRenderer;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Draws a TexturedSpriteBatch with a single texture.
 */
public class SimpleTextureDrawer extends OrthographicRenderer<TexturedSpriteBatch, ShaderProgram> {
	public final Texture texture;

	public SimpleTextureDrawer(final ShaderProgram shaderProgram, final Texture texture) {
		super(shaderProgram);
		
		if (texture == null) {
			throw new IllegalArgumentException("texture cannot be null.");
		}

		this.texture = texture;
	}

	@Override
	public void draw(float[] vpMatrix, TexturedSpriteBatch renderable) {
		// The renderable must be a TexturedSpriteBatch; otherwise a call through the base type
		// throws ClassCastException.
		TexturedSpriteBatch mesh = renderable;

		if (shader != null) {
			shader.setModelMatrix(vpMatrix);
		}

		// bind texture
		texture.bind();

		// set mesh vertices
		Buffer vb = mesh.getVertexBuffer();
		// Vertices are 5 floats (20-byte stride): xyz, then st at float 3.
		shader.setPosition(vb, 5 * 4);

		
		// set texture coordinates
		vb.position(3); // skip position
		shader.setTextureCoordinates(vb, 5 * 4);
		vb.position(0); // reset buffer position

		// draw
		ShortBuffer ib = mesh.indexBuffer;
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, ib.limit(), GLES20.GL_UNSIGNED_SHORT, ib);
	}
}
