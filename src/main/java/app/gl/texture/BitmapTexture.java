package app.gl.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.render.gl.BaseTexture;
import app.render.gl.Texture;

/**
 * Texture backed by an Android Bitmap. loadBitmap only records the bitmap and its sizes. The GL
 * upload happens in bind() while the texture is dirty, or in update().
 */
public class BitmapTexture extends BaseTexture implements Texture {
	public int textureId = 0;
	public Bitmap bitmap;
	public int textureWidth;
	public int textureHeight;
	public int imageWidth;
	public int imageHeight;
	public boolean dirty;

	public BitmapTexture(final boolean hasMipmaps) {
		super(hasMipmaps ? GLES20.GL_LINEAR_MIPMAP_NEAREST : GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
	}
	
	/**
	 * loadImmediately must be false, or this throws. A null bitmap sets every size to 0. Either way
	 * the texture becomes dirty.
	 */
	public void loadBitmap(final Bitmap bitmap, final boolean loadImmediately) {
		if (loadImmediately) {
			throw new IllegalArgumentException("updateImmediately cannto be true");
		}
			
		this.dirty = true;
		this.bitmap = bitmap;
		if (this.bitmap != null) {
			imageWidth = this.bitmap.getWidth();
			imageHeight = this.bitmap.getHeight();
			if (hasMipmaps()) {
				// Mipmapped textures are a square power of two. For example, a 300x100 image gives
				// 512x512; without mipmaps it gives 512x128.
				textureWidth = textureHeight = Math.max(roundUpToPowerOfTwo(imageWidth), roundUpToPowerOfTwo(imageHeight));
			}
			else {
				textureWidth = roundUpToPowerOfTwo(imageWidth);
				textureHeight = roundUpToPowerOfTwo(imageHeight);
			}
		} else {
			imageHeight = imageWidth = textureHeight = textureWidth = 0;
		}
	}

	@Override
	public void bind() {
		if (bitmap == null) {
			throw new IllegalStateException("To bind the texture, bitmap has to be available.");
		}
		
		// The old GL name is deleted before the new upload, so reloading does not leave the
		// previous texture allocated.
		if (this.dirty) {
			if (textureId != 0) {
				GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
				textureId = 0;
			}
			uploadTexture();
			this.dirty = false;
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	}

	@Override
	public float getMaxU() {
		if (imageWidth <= 0 || textureWidth <= 0) return 1f;
		// Example: a 300-wide image in a 512-wide texture gives maxU = 300/512 ≈ 0.586.
		return imageWidth / (float) textureWidth;
	}

	@Override
	public float getMinV() {
		if (imageHeight <= 0 || textureHeight <= 0) return 0;
		// The image fills the last imageHeight rows, since it is uploaded at y = textureHeight -
		// imageHeight. For example, 100 in 128 gives minV = 1 - 100/128 ≈ 0.219.
		return 1 - imageHeight / (float) textureHeight;
	}

	@Override
	public int getHeight() {
		return imageHeight;
	}

	@Override
	public float getMinU() {
		return 0;
	}

	@Override
	public float getMaxV() {
		return 1;
	}

	@Override
	public int getWidth() {
		return imageWidth;
	}

	/**
	 * Needs a non-null bitmap. The padding uploads must come before the final unshifted upload,
	 * which overwrites them where they overlap the image. Leaves no texture bound.
	 */
	public final void uploadTexture() {
		// generate empty texture
		int[] textureId_temp = new int[1];
		GLES20.glGenTextures(1, textureId_temp, 0);
		textureId = textureId_temp[0];
		if (textureId == 0) {
			throw new RuntimeException("Unable to generate OpenGL texture.");
		}

		final int internalFormat = GLUtils.getInternalFormat(bitmap);
		final int type = GLUtils.getType(bitmap);

		// bind
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		// set texture unpack alignment
		setUnpackAlignment(bitmap);

		// set texture parameters
		applyFilters();
		applyWrap();

		// allocate texture storage
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, textureWidth, textureHeight, 0, internalFormat, type, null);
		
	
		// Pad the texture to suppress pseudo-outlines on downscaling.
		// Draw the image shifted right, so that up to 16 texel columns right of the image repeat its last columns.
		// Only done if the texture is wider than the image.
		if (textureWidth != imageWidth) {
			// Example: 300 wide in 512 gives min(16, 212) = 16 pad columns; 500 in 512 gives 12.
			int numPadCols = Math.min(16, textureWidth - imageWidth);
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, numPadCols, textureHeight - imageHeight, bitmap, internalFormat, type);
		}
		
		// Draw the image shifted by up to 16 texel rows, so that these rows next to the image repeat its first rows.
		// Only done if the texture is higher than the image.
		if (textureHeight != imageHeight) {
			int numPadRows = Math.min(16, textureHeight - imageHeight);
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, textureHeight - imageHeight - numPadRows, bitmap, internalFormat, type);
		}
		
		// actually put the image data into the texture
		GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, textureHeight - imageHeight, bitmap, internalFormat, type);

		// Called after every level-0 write, so the padding is present before mipmaps are
		// generated.
		generateMipmaps();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	public void update() {
		textureId = 0;
		if (bitmap != null) {
			uploadTexture();
		}
		
		dirty = false;
	}
}
