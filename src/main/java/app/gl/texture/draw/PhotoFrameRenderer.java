/*
 * Holds the outer and inner photo textures and several framebuffer template textures, and
 * refreshes all of them in prepare. It also keeps an orthographic projection matrix that follows
 * the camera. Images reach a texture through loadLayerImage, which picks the texture by layer
 * number, and then loadTextureImage, which picks the load call by the texture's runtime class. The
 * base renderer gets no shader.
 */
package app.gl.texture.draw;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import app.photo.description.BitmapImageData;
import app.photo.description.ByteImageData;
import app.photo.description.ImageData;
import app.gl.texture.BitmapTexture;
import app.gl.texture.ByteArrayTexture;
import ui.scene.Camera;
import app.render.geometry.Geometry;
import app.render.gl.BaseRenderer;
import app.render.gl.FrameBufferTexture;
import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

public class PhotoFrameRenderer extends BaseRenderer<Geometry, ShaderProgram> implements Renderable {
	public final Texture innerTexture;
	public final Texture outerTexture;
	public final FrameBufferTexture outerTemplateTexture;
	public final FrameBufferTexture innerTemplateTexture;
	public final FrameBufferTexture finalTemplateTexture;
	/**
	 * A column-major 4x4 matrix that is rebuilt on every setProjection call.
	 */
	public final float[] projectionMatrix = new float[16];
	/**
	 * Unlike the other textures, this one may be null; prepare skips it in that case.
	 */
	public final FrameBufferTexture extraTemplateTexture;

	public PhotoFrameRenderer(final Texture outerTexture, final Texture innerTexture, final FrameBufferTexture outerTemplateTexture, final FrameBufferTexture innerTemplateTexture, final FrameBufferTexture finalTemplateTexture, final FrameBufferTexture extraTemplateTexture) {
		super(null);

		if (outerTexture == null) {
			throw new IllegalArgumentException("outerTexture cannot be null.");
		}

		if (innerTexture == null) {
			throw new IllegalArgumentException("innerTexture cannot be null.");
		}

		if (outerTemplateTexture == null) {
			throw new IllegalArgumentException("outerTemplateTexture cannot be null.");
		}

		if (innerTemplateTexture == null) {
			throw new IllegalArgumentException("innerTemplateTexture cannot be null.");
		}

		if (finalTemplateTexture == null) {
			throw new IllegalArgumentException("finalTemplateTexture cannot be null.");
		}

		this.innerTexture = innerTexture;
		this.outerTexture = outerTexture;

		this.outerTemplateTexture = outerTemplateTexture;
		this.innerTemplateTexture = innerTemplateTexture;
		this.finalTemplateTexture = finalTemplateTexture;
		this.extraTemplateTexture = extraTemplateTexture;
	}

	/**
	 * Loads the image into the texture of the given layer: 1 is the outer texture, any other value the inner one.
	 */
	public void loadLayerImage(final int screenTextureLayer, final ImageData imageData, final boolean loadImmediately) {
		// Only the value 1 selects the outer texture; 0, 2 and negative values all load into the
		// inner texture.
		if (screenTextureLayer == 1) {
			loadTextureImage(outerTexture, imageData, loadImmediately);
		} else {
			loadTextureImage(innerTexture, imageData, loadImmediately);
		}
	}

	@Override
	public void prepare() {
		// For the texture classes shown, update uploads the kept image into a newly generated
		// texture, or does nothing when no image is held.
		innerTexture.update();
		outerTexture.update();
		outerTemplateTexture.update();
		innerTemplateTexture.update();
		finalTemplateTexture.update();
		if (extraTemplateTexture != null) {
			extraTemplateTexture.update();
		}
	}

	/**
	 * When imageData is not null, a texture of neither shown class is left unchanged.
	 */
	public final void loadTextureImage(final Texture screenTexture, final ImageData imageData, final boolean loadImmediately) {
		// Null data always goes through the BitmapTexture cast and zeroes its sizes; a
		// ByteArrayTexture here throws ClassCastException, and loadImmediately true throws too.
		if (imageData == null) {
			((BitmapTexture) screenTexture).loadBitmap(null, loadImmediately);
		}
		// if screenTexture layer is ByteArrayTexture
		else if (screenTexture instanceof ByteArrayTexture) {
			final int imageWidth = imageData.getWidth();
			final int imageHeight = imageData.getHeight();

			// imageData must be ByteImageData. loadImage throws if this texture already holds
			// data, and uploads now when loadImmediately is true.
			final byte[] imageBytes = ((ByteImageData) imageData).imageData;
			((ByteArrayTexture) screenTexture).loadImage(imageBytes, imageWidth, imageHeight, loadImmediately);
		}
		// if screenTexture layer is BitmapTexture
		else if (screenTexture instanceof BitmapTexture) {
			final int imageWidth = imageData.getWidth();
			final int imageHeight = imageData.getHeight();

			// imageData must be BitmapImageData. loadBitmap rejects loadImmediately true, so the
			// upload happens on the next bind or prepare.
			final Bitmap bitmap = ((BitmapImageData) imageData).bitmap;
			((BitmapTexture) screenTexture).loadBitmap(bitmap, loadImmediately);
		}
	}

	@Override
	public void setProjection(Camera projectionParameters) {
		super.setProjection(projectionParameters);

		// Reads the inherited projectionParameters after the superclass call. For example, left 0
		// and right 800 map x = 400 to clip x = 0.
		Matrix.orthoM(projectionMatrix, 0, this.projectionParameters.left, this.projectionParameters.right, this.projectionParameters.bottom, this.projectionParameters.top, this.projectionParameters.near, this.projectionParameters.far);
	}
}
