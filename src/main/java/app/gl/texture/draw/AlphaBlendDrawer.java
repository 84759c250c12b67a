/*
 * Draws an indexed grid mesh with one texture and blends it over the framebuffer contents, using a
 * constant alpha read from the layer when bind runs. bind sets up blending, draw points the shader
 * at the interleaved vertex data and issues the triangles, and unbind switches blending off. Draw
 * calls therefore belong between bind and unbind.
 */
package app.gl.texture.draw;

import android.opengl.GLES20;

import app.overlay.SizedLayer;
import app.render.geometry.GridGeometry;
import app.render.geometry.Geometry;
import app.render.gl.OrthographicRenderer;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class AlphaBlendDrawer extends OrthographicRenderer<GridGeometry, ShaderProgram> {
	public final Texture texture;
	public final SizedLayer boardSurface;

	public AlphaBlendDrawer(final ShaderProgram shaderProgram, final Texture texture, final SizedLayer photoBoardSurface) {
		super(shaderProgram);

		if (texture == null) {
			throw new IllegalArgumentException("texture cannot be null.");
		}
		
		if (photoBoardSurface == null) {
			throw new IllegalArgumentException("photoBoardSurface cannot be null.");
		}
		
		this.texture = texture;
		this.boardSurface = photoBoardSurface;
	}

	@Override
	public void draw(float[] vpMatrix, GridGeometry renderable) {
		GridGeometry mesh = renderable;

		if (shader != null) {
			shader.setModelMatrix(vpMatrix);
		}

		// bind texture
		texture.bind();

		// set mesh vertices
		Buffer vb = mesh.getVertexBuffer();
		// The stride is 5 floats of 4 bytes each: 3 position floats followed by 2 texture
		// coordinates for every vertex.
		shader.setPosition(vb, 5 * 4);

		// set texture coordinates
		vb.position(3); // skip position
		shader.setTextureCoordinates(vb, 5 * 4);
		// Rewinding to 0 restores the buffer so the next caller reads from the first vertex.
		vb.position(0); // reset buffer position

		// draw
		ShortBuffer ib = mesh.indexBuffer;
		// The count is the index buffer's limit, so every index up to the limit is drawn, three
		// per triangle.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, ib.limit(), GLES20.GL_UNSIGNED_SHORT, ib);
	}

	@Override
	public void bind() {
		super.bind();
		
		final float alpha = boardSurface.alpha;
		GLES20.glEnable(GLES20.GL_BLEND);
		// Only the alpha of this constant matters to the factors below. With alpha 0.25 the result
		// is 0.25 × source + 0.75 × destination.
		GLES20.glBlendColor(1f, 1f, 1f, alpha);
		GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
	}

	@Override
	public void unbind() {
		GLES20.glDisable(GLES20.GL_BLEND);
	}
}
