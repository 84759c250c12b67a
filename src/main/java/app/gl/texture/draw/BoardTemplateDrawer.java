/*
 * Draws a point mesh textured from one texture and adds it onto the framebuffer, scaled by a
 * constant alpha read from the template layer. bind enables additive blending, draw sets the
 * interleaved position and texture attributes and draws pointCount points, and unbind disables
 * blending.
 */
package app.gl.texture.draw;

import android.opengl.GLES20;

import app.render.batch.PointGeometry;
import app.overlay.IndexedLayer;
import app.render.geometry.Geometry;
import app.render.gl.OrthographicRenderer;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

import java.nio.Buffer;

public class BoardTemplateDrawer extends OrthographicRenderer<PointGeometry, ShaderProgram> {
	public final Texture texture;
	public final IndexedLayer boardTemplate;

	public BoardTemplateDrawer(final ShaderProgram shaderProgram, final Texture texture, final IndexedLayer photoBoardTemplate) {
		super(shaderProgram);

		if (texture == null) {
			throw new IllegalArgumentException("texture cannot be null.");
		}
		
		if (photoBoardTemplate == null) {
			throw new IllegalArgumentException("photoBoardTemplate cannot be null.");
		}
		
		this.texture = texture;
		this.boardTemplate = photoBoardTemplate;
	}

	@Override
	public void draw(float[] vpMatrix, PointGeometry renderable) {
		PointGeometry mesh = renderable;

		if (shader != null) {
			shader.setModelMatrix(vpMatrix);
		}

		// bind texture
		texture.bind();

		// set mesh vertices
		Buffer vb = mesh.getVertexBuffer();
		// The stride is 5 floats of 4 bytes: 3 position floats and then 2 texture coordinates per
		// vertex.
		shader.setPosition(vb, 5 * 4);

		// set texture coordinates
		vb.position(3); // skip position
		shader.setTextureCoordinates(vb, 5 * 4);
		vb.position(0); // reset buffer position

		// draw
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mesh.pointCount);
	}

	/**
	 * This empty override replaces the inherited prepare, so preparing this drawer does no work.
	 */
	@Override
	public void prepare() {
	}

	@Override
	public void bind() {
		super.bind();
		
		final float alpha = boardTemplate.alpha;
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendColor(alpha, alpha, alpha, alpha);
		// The destination is kept whole and the scaled source is added to it. With alpha 0.5, half
		// of each fragment's colour is added.
		GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE);
	}

	@Override
	public void unbind() {
		GLES20.glDisable(GLES20.GL_BLEND);
	}
}
