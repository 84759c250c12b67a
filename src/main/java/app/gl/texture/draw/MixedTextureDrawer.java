package app.gl.texture.draw;

import android.opengl.GLES20;

import app.render.batch.ColoredSpriteBatch;
import app.overlay.DirectionLayer;
import app.render.geometry.Geometry;
import app.render.gl.FrameBufferTexture;
import app.render.gl.OrthographicRenderer;
import app.render.gl.Texture;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Draws a ColoredSpriteBatch with the inner texture and the template framebuffer texture on unit
 * 1. They are mixed by coefficients taken from fieldSurface.mixCoefs.
 */
public class MixedTextureDrawer extends OrthographicRenderer<ColoredSpriteBatch, MixShaderProgram> {
	public final Texture innerTexture;
	public final FrameBufferTexture templateTexture;
	public final DirectionLayer fieldSurface;
	public final float[] mixCoefs = new float[] { 1, 0 };

	public MixedTextureDrawer(final MixShaderProgram shaderProgram, final Texture innerTexture, final FrameBufferTexture templateTexture, final DirectionLayer fieldSurface) {
		super(shaderProgram);
	
		if (innerTexture == null) {
			throw new IllegalArgumentException("innerTexture cannot be null.");
		}
		if (templateTexture == null) {
			throw new IllegalArgumentException("templateTexture cannot be null.");
		}
		if (fieldSurface == null) {
			throw new IllegalArgumentException("fieldSurface cannot be null.");
		}

		this.fieldSurface = fieldSurface;
		this.innerTexture = innerTexture;
		this.templateTexture = templateTexture;
	}

	@Override
	public void draw(float[] vpMatrix, ColoredSpriteBatch renderable) {
		// The renderable must be a ColoredSpriteBatch; otherwise a call through the base type
		// throws ClassCastException.
		ColoredSpriteBatch mesh = renderable;

		if (shader != null) {
			shader.setModelMatrix(vpMatrix);
		}

		// bind textures
		innerTexture.bind();
		templateTexture.bindToUnit(GLES20.GL_TEXTURE1);

		// set mesh vertices
		Buffer vb = mesh.getVertexBuffer();
		shader.setPosition(vb, 7 * 4);

		// set st coordinates
		vb.position(3); // skip position
		// Vertices are 7 floats (28-byte stride): xyz, then the second st pair at float 3, then
		// the main st pair at float 5.
		if (shader.textureSt2Location == -1) {
			throw new IllegalStateException("Alternative texture coordinates attribute was not found in the shader.");
		}
		GLES20.glVertexAttribPointer(shader.textureSt2Location, 2, GLES20.GL_FLOAT, false, 7 * 4, vb);
		GLES20.glEnableVertexAttribArray(shader.textureSt2Location);
		vb.position(5); // skip position and st coordinates
		shader.setTextureCoordinates(vb, 7 * 4);
		vb.position(0); // reset buffer position

		// draw
		ShortBuffer ib = mesh.indexBuffer;
		// ib.limit() is the number of indices drawn.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, ib.limit(), GLES20.GL_UNSIGNED_SHORT, ib);
		
		// Leaves texture unit 0 active for the draws that follow.
		templateTexture.activateTextureUnit0();
	}

	@Override
	public void bind() {
		super.bind();
		
		// Reuses the field array instead of allocating on each bind.
		float[] mixCoefs = this.mixCoefs;

		// direction must hold at least two values.
		final float[] direction = fieldSurface.mixCoefs;
		mixCoefs[0] = direction[0];
		mixCoefs[1] = direction[1];
		
		shader.setMixCoefs(mixCoefs);
	}
}
