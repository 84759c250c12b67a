package app.render.gl;

import android.graphics.Bitmap;

/**
 * \brief Implements a renderer which draws grid geometries with a {@link BitmapTexture} attached,
 * whose bitmap can be replaced.
 * */
public class BitmapRenderer extends GeometryRenderPass implements BitmapUpdatable {

    /**
     * Initializes a new instance of the {@link BitmapRenderer} class.
     * */
    public BitmapRenderer(BitmapTexture texture, ShaderProgram shader) {
        // updateBitmap casts this pass's texture back to BitmapTexture. The bitmap only reaches
        // OpenGL when that texture is next bound or updated.
        super(texture, shader);
    }

    /**
     * Sets the bitmap of the attached {@link BitmapTexture}.
     *
     * \param bitmap [in] The bitmap, or null.
     * */
    public void updateBitmap(Bitmap bitmap) {
        ((BitmapTexture)this.texture).setBitmap(bitmap);
    }
}
