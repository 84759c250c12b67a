/*
 * Loads one bitmap through the data provider and uploads it into a new OpenGL texture. The bitmap
 * is checked against the device's maximum texture size before upload. The constructor makes no GL
 * calls. update must run with an OpenGL context current and before bind, because bind uses the id
 * that update generates. After upload the bitmap is recycled, and only the stored size and the GPU
 * copy remain.
 */
package app.render.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;

import java.util.Locale;

/**
 * Uploads one bitmap as a full texture. Its V range runs from 1 to 0.
 */
public class ResourceBitmapTexture extends BaseTexture implements Texture {
    /** Generated OpenGL texture id. */
    public int textureId;
    /** Texture width */
    public int width;
    /** Texture height */
    public int height;
    /** Bitmap ID used during the loading. */
    public final int bitmapId;
    /** Shared {@link DataProvider}. */
    public final DataProvider dataProvider;
    /** Device info, used to check the maximum supported texture size. */
    public final DeviceInfo deviceInfoProvider;

    /**
     * Null providers are rejected here, so update cannot fail later on a missing provider.
     */
    public ResourceBitmapTexture(int bitmapId, DataProvider dataProvider, DeviceInfo deviceInfoProvider) {
        // Linear filters without mipmaps and clamp-to-edge wrapping let OpenGL ES 2.0 sample
        // non-power-of-two bitmaps.
        super(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        this.bitmapId = bitmapId;
        this.dataProvider = dataProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public void update() {
        // get texture ID from OpenGL
        int[] textureIds = new int[1];
        // Each call generates a new texture id and replaces textureId.
        GLES20.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];
        // OpenGL never hands out 0 as a texture name, so 0 means no texture was generated.
        if (textureId == 0) {
            throw new RuntimeException("Unable to generate OpenGL texture.");
        }
        // These casts throw ClassCastException if the providers are other implementations.
        Bitmap bitmap = ((ApplicationDataProvider) dataProvider).loadBitmap(bitmapId);
        if (bitmap == null) {
            throw new RuntimeException("Unable to retrieve bitmap '" + bitmapId + "'.");
        }
        
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // The size fields are set before the limit check, so after a rejected bitmap getWidth and
        // getHeight report the rejected size.
        int maxSize = ((AbstractDeviceInfo) deviceInfoProvider).getMaxTextureSize();
        // The bitmap is rejected if either side exceeds the device limit. For example, 4096 x 100
        // fails when the limit is 2048.
        if(width > maxSize || height > maxSize){
        	throw new RuntimeException(String.format(Locale.US, "Unable to load bitmap into texture - bitmap size %d x %d is not supported.", width, height));
        }
        
        // The alignment must be set before texImage2D reads the pixel rows.
        setUnpackAlignment(bitmap);
        // load texture into video memory
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Filter and wrap parameters act on the currently bound texture, so they must come after
        // the bind above.
        applyFilters();
        applyWrap();
        // unwrap
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // This does nothing with the LINEAR filters set in the constructor.
        generateMipmaps();
        // Unbinding keeps later texture calls from changing this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Width and height stay valid after the bitmap is recycled; the pixels now exist only on
        // the GPU.
        bitmap.recycle();
    }

    /**
     * Binds the loaded texture for the next draw calls.
     * 
     * @see app.render.gl.Texture#bind()
     */
    public void bind() {
        // Before update has run, textureId is 0, and this binds no texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    /**
     * Returns the bitmap width in pixels.
     * 
     * @return Texture width.
     * @see app.render.gl.Texture#getWidth()
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the bitmap height in pixels.
     * 
     * @return Texture height.
     * @see app.render.gl.Texture#getHeight()
     */
    public int getHeight() {
        return height;
    }

    /**
     * U spans the full bitmap width, with no sub-region.
     */
    public float getMinU() {
        return 0;
    }

    public float getMaxU() {
        return 1;
    }

    /**
     * texImage2D stores the bitmap's top row at t = 0. So maxV = 0 is the top of the image and
     * minV = 1 the bottom.
     */
    public float getMinV() {
        return 1;
    }

    public float getMaxV() {
        return 0;
    }

}
