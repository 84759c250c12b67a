package app.gl.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.photo.description.ImageSource;
import app.photo.description.PhotoGalleryManagerImpl;
import app.render.gl.BaseTexture;
import app.render.gl.Texture;

/**
 * Texture built from encoded image bytes. The bytes are decoded at each upload, and the image can
 * be set only once.
 */
public class ByteArrayTexture extends BaseTexture implements Texture {
	public int textureId = 0;
	public final ImageSource galleryManager;
	public byte[] imageData;
	public int textureWidth;
	public int textureHeight;
	public int imageWidth;
	public int imageHeight;

	public ByteArrayTexture(final ImageSource photoGalleryManager, final boolean hasMipmaps) {
		super(hasMipmaps ? GLES20.GL_LINEAR_MIPMAP_NEAREST : GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

		if (photoGalleryManager == null) {
			throw new IllegalArgumentException("photoGalleryManager cannot be null.");
		}
		this.galleryManager = photoGalleryManager;
	}

	/**
	 * Data must be non-null and both sizes positive; a second call throws. The padding offsets use
	 * these sizes, not the decoded bitmap's, so they must match it.
	 */
	public void loadImage(final byte[] imageData, final int imageWidth, final int imageHeight, final boolean loadImmediately) {
		if (imageData == null) {
			throw new IllegalArgumentException("imageData cannot be null.");
		}
		if (imageWidth <= 0) {
			throw new IllegalArgumentException("imageWidth cannot be <= 0.");
		}
		if (imageHeight <= 0) {
			throw new IllegalArgumentException("imageHeight cannot be <= 0.");
		}
		
		if (this.imageData != null) {
			throw new IllegalStateException("imageData cannot be set if more than once.");
		}
		
		this.imageData = imageData;

		// set image dimensions
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		
		// Example: 300x100 gives a 512x512 texture with mipmaps, or 512x128 without.
		if (hasMipmaps()) {
			// set power of 2 dimensions
			textureWidth = textureHeight = Math.max(roundUpToPowerOfTwo(imageWidth), roundUpToPowerOfTwo(imageHeight));
		}
		else {
			// set power of 2 dimensions
			textureWidth = roundUpToPowerOfTwo(imageWidth);
			textureHeight = roundUpToPowerOfTwo(imageHeight); 
		}

		// load image to OpenGL if requested 
		if (loadImmediately) {
			uploadTexture();
		}
	}

	@Override
	public void bind() {
		if (imageData == null) {
			throw new IllegalStateException("To bind the texture, image has to be available.");
		}
		
		// textureId 0 means nothing has been uploaded yet.
		if (textureId == 0) {
			uploadTexture();
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	}

	@Override
	public float getMaxU() {
		if (imageWidth <= 0 || textureWidth <= 0) return 1f;
		// Example: 300 in 512 gives maxU ≈ 0.586.
		return imageWidth / (float) textureWidth;
	}

	@Override
	public float getMinV() {
		if (imageHeight <= 0 || textureHeight <= 0) return 0;
		// The image occupies the last imageHeight rows; 100 in 128 gives minV ≈ 0.219.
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
	 * galleryManager must be a PhotoGalleryManagerImpl, or the cast throws. The bitmap is decoded
	 * anew on every call and recycled at the end.
	 */
	public final void uploadTexture() {
		// decode image
		Bitmap bitmap = ((PhotoGalleryManagerImpl) galleryManager).decodeBitmap(imageData);
		if (bitmap == null) {
			throw new IllegalStateException("Unable to decode bitmap.");
		}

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
			// Example: 300 wide in 512 gives 16 pad columns; 500 in 512 gives 12.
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

		generateMipmaps();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// The pixels already live in GL, so the decoded bitmap is released.
		bitmap.recycle();
	}

	@Override
	public void update() {
		// Uploads only once image data has been set.
		if (imageData != null) {
			uploadTexture();
		}
	}
}
