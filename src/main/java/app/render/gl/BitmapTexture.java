package app.render.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;

import java.util.Locale;

/**
 * \brief An implementation of {@link Texture} which uploads the bitmap into a texture.
 */

public class BitmapTexture extends BaseTexture implements Texture {

    /**
     * Initializes a new instance of the {@link BitmapTexture} class.
     *
     * \param width [in] The expected bitmap width, must be positive.
     * \param height [in] The expected bitmap height, must be positive.
     * \param deviceInfoProvider [in] The device info provider. Cannot be null.
     * */
    public BitmapTexture(int width, int height, int minFilter, int magFilter, int wrapU, int wrapV,
                         DeviceInfo deviceInfoProvider) {
        super(minFilter, magFilter, wrapU, wrapV);

        if (width <= 0) {
            throw new IllegalArgumentException("width cannot be lower or equal zero.");
        }

        if (height <= 0) {
            throw new IllegalArgumentException("height cannot be lower or equal zero.");
        }

        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }

        this.width = width;
        this.height = height;
        this.deviceInfoProvider = deviceInfoProvider;
        // The GL texture uses the rounded-up sizes. width and height keep the bitmap size, which
        // the UV limits are based on.
        this.textureWidth = roundUpToPowerOfTwo(this.width);
        this.textureHeight = roundUpToPowerOfTwo(this.height);
    }

    @Override
    public void update() {
        // Each call with a bitmap uploads into a newly generated texture. Without a bitmap the
        // handle is reset to 0, so bind throws until a bitmap is set.
        if (bitmap != null) {
            uploadBitmap();
            uploadPending = false;
        } else {
            this.textureId = 0;
        }
    }

    /**
     * Sets the bitmap texture.
     *
     * \param bitmap [in] The bitmap with the size defined as this texture's size, or null.
     * */
    public void setBitmap(Bitmap bitmap) {
        // A bitmap must match the constructor size exactly. Null is allowed; it cancels a pending
        // upload and keeps any existing texture.
        if (bitmap != null && bitmap.getWidth() != this.width) {
            throw new IllegalArgumentException("image width does not match.");
        }

        if (bitmap != null && bitmap.getHeight() != this.height) {
            throw new IllegalArgumentException("image height does not match.");
        }

        this.bitmap = bitmap;

        if (this.bitmap == null) {
            this.uploadPending = false;
        } else {
            this.uploadPending = true;
        }
    }

    @Override
    public float getMinU() {
        return 0.f;
    }

    @Override
    public float getMaxU() {
        // For example, a 300-pixel-wide bitmap in a 512-wide texture gives 300 / 512 ≈ 0.586.
        return (float) this.width / (float) this.textureWidth;
    }

    @Override
    public float getMinV() {
        // The bitmap occupies the last rows of the texture, so V starts past the unused rows.
        // Height 200 in 256 gives 56 / 256 ≈ 0.219.
        return (float)(this.textureHeight - this.height) / (float) this.textureHeight;
    }

    @Override
    public float getMaxV() {
        return 1.0f;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * Upload {@link #bitmap} into a newly generated texture.
     * */
    public final void uploadBitmap() {
        if (this.bitmap == null) {
            throw new IllegalStateException("Bitmap not available.");
        }

        final int[] textureHandles = {0};
        GLES20.glGenTextures(1, textureHandles, 0);
        this.textureId = textureHandles[0];

        if (this.textureId == 0) {
            throw new RuntimeException("Unable to generate OpenGL texture.");
        }

        final int maxTextureSize = ((AbstractDeviceInfo) this.deviceInfoProvider).getMaxTextureSize();

        // The limit is checked against the rounded-up allocation, not the bitmap size.
        if (this.textureWidth > maxTextureSize || this.textureHeight > maxTextureSize) {
            throw new RuntimeException(
                    String.format(Locale.US,
                            "Unable to load bitmap into texture - bitmap size %d x %d is not supported.",
                            this.textureWidth, this.textureHeight));
        }

        final int internalFormat = GLUtils.getInternalFormat(this.bitmap);
        final int pixelType = GLUtils.getType(bitmap);

        // GL texture calls act on the bound texture, so binding must precede the parameter, upload
        // and mipmap steps.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);

        setUnpackAlignment(this.bitmap);

        // Apply the filters
        this.applyFilters();

        // Apply wrap
        this.applyWrap();

        // Copy the bitmap into the texture
        // Note: the texture is allocated with the rounded up size and the bitmap is copied into
        // its top part.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, this.textureWidth,
                this.textureHeight, 0, internalFormat, pixelType, null);
        // A y offset of textureHeight - height places the bitmap in the final rows, matching the
        // getMinV to getMaxV range.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, /* x */ 0,
                /* y */ this.textureHeight - this.height, this.bitmap, internalFormat, pixelType);

        // Generate the mipmaps
        this.generateMipmaps();
        // Unbinding keeps later texture calls on the active unit from altering this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Checks whether the texture was created in OpenGL.
     *
     * \returns true if texture was created. Otherwise false.
     * */
    public final boolean isTextureCreated() {
        return this.textureId != 0;
    }

    @Override
    public void bind() {
        // A pending bitmap replaces any existing texture: the old handle is deleted before a new
        // one is uploaded.
        if (this.uploadPending) {
            if (isTextureCreated()) {
                if (!isTextureCreated()) {
                    throw new IllegalStateException(
                            "OpenGL texture cannot be deleted - it is not created.");
                }

                final int[] textures = { this.textureId };
                GLES20.glDeleteTextures(1, textures, 0);

                this.textureId = 0;
            }

            uploadBitmap();
            this.uploadPending = false;
        } else if (!isTextureCreated()) {
            throw new IllegalStateException("OpenGL texture cannot be bound - it is not created.");
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
    }

    /**
     * The image to be uploaded.
     * */
    public Bitmap bitmap;

    /**
     * The flag indicating whether the image should be uploaded on the next bind.
     * */
    public boolean uploadPending;

    /**
     * The width of the texture (the expected bitmap's width).
     * */
    public final int width;

    /**
     * The height of the texture (the expected bitmap's height).
     * */
    public final int height;

    /**
     * The width of the allocated texture (width rounded up by roundUpToPowerOfTwo).
     * */
    public final int textureWidth;

    /**
     * The height of the allocated texture (height rounded up by roundUpToPowerOfTwo).
     * */
    public final int textureHeight;

    /**
     * The loaded texture handle.
     * */
    public int textureId = 0;

    /**
     * The device info provider.
     * */
    public final DeviceInfo deviceInfoProvider;
}
