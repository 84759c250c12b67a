package app.render.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Holds filter and wrap modes. The apply methods act on whatever texture is bound to
 * GL_TEXTURE_2D.
 */
public abstract class BaseTexture {
    /** Minification filter. */
    public final int minFilter;
    /** Magnification filter. */
    public final int magFilter;
    /** X pos wrapping. */
    public final int wrapS;
    /** Y pos wrapping. */
    public final int wrapT;

    public BaseTexture(int minFilter, int magFilter, int wrapS, int wrapT) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    /**
     * Applies most appropriate unpack alignment. Supports native's ALPHA_8, ARGB_8888, and RGB_565 configurations.
     * <b>Must be called before a texture load.</b>
     * 
     * @param bitmap
     *            Loaded bitmap targeted for the texture.
     * @throws IllegalArgumentException
     *             if bitmap is empty (null).
     * @throws java.lang.RuntimeException if bitmap config is not supported.
     */
    public void setUnpackAlignment(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null.");
        }
        int unpackAlignment;
        // The alignment equals the bytes per pixel, so every row starts on a boundary the upload
        // expects. For example, an RGB_565 row of 3 pixels is 6 bytes, which fits alignment 2.
        switch (bitmap.getConfig()) {
            case ALPHA_8:
                unpackAlignment = 1;
                break;
            case ARGB_8888:
                unpackAlignment = 4;
                break;
            case RGB_565:
                unpackAlignment = 2;
                break;
            default:
                // Configs other than the three listed cannot be uploaded here.
                throw new RuntimeException("Unable to generate OpenGL texture.");
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, unpackAlignment);
    }

    /**
     * Returns a flag indicating whether texture was created with mipmaps.
     * 
     * @return True if mipmaps should be generated.
     */
    public boolean hasMipmaps() {
        return minFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR || minFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST
                || minFilter == GLES20.GL_NEAREST_MIPMAP_LINEAR || minFilter == GLES20.GL_NEAREST_MIPMAP_NEAREST
                || magFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR || magFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST
                || magFilter == GLES20.GL_NEAREST_MIPMAP_LINEAR || magFilter == GLES20.GL_NEAREST_MIPMAP_NEAREST;
    }

    public void applyFilters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
    }

    /**
     * Call this after the image upload, because mipmaps are built from level 0.
     */
    public void generateMipmaps() {
        if (hasMipmaps()) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
    }

    public void applyWrap() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
    }

    /**
     * The smallest result is 4. For example, 5 gives 8 and 8 stays 8.
     */
    public int roundUpToPowerOfTwo(int value) {
        int max = 4;
        while (value > max) {
            max *= 2;
        }
        return max;
    }
}
