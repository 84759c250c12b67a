package app.render.gl;

/**
 * Maps a region within its parent texture.
 */
public class TextureRegion implements Texture {
    /** The texture that region will map to. */
    public final ResourceBitmapTexture texture;
    /** Region width */
    public final int width;
    /** Region height */
    public final int height;
    /**
     * Region bounds in texture coordinates. They are not range-checked.
     */
    public final float minU;
    public final float maxU;
    public final float minV;
    public final float maxV;

    /**
     * Creates new region with provided boundaries within the texture.
     * @param texture parent texture
     * @param regionWidth region width
     * @param regionHeight region height
     * @param minU xStart (getMinU),
     * @param maxU xEnd (getMaxU),
     * @param minV yTop (getMinV),
     * @param maxV yBottom (getMaxV)
     */
    public TextureRegion(ResourceBitmapTexture texture, int regionWidth, int regionHeight, float minU, float maxU, float minV, float maxV) {
        // Only the parent and a positive size are validated; the coordinates are stored as given.
        if (texture == null) {
            throw new IllegalArgumentException("texture cannot be null");
        }
        if (regionWidth <= 0) {
            throw new IllegalArgumentException("width cannot be lower or equal to zero");
        }
        if (regionHeight <= 0) {
            throw new IllegalArgumentException("height cannot be lower or equal to zero");
        }
        this.texture = texture;
        this.width = regionWidth;
        this.height = regionHeight;
        this.minU = minU;
        this.maxU = maxU;
        this.minV = minV;
        this.maxV = maxV;
    }

    /**
     * Does not generate the shared texture again.
     * 
     * @see app.render.gl.Texture#update()
     */
    public void update() {
    }

    /**
     * Binds the parent texture for the next draw calls.
     * 
     * @see app.render.gl.Texture#bind()
     */
    public void bind() {
        // Binding a region binds the whole parent texture. Coordinates choose the area.
        texture.bind();
    }

    /**
     * @see app.render.gl.Texture#getMinU()
     */
    public float getMinU() {
        return minU;
    }

    /**
     * @see app.render.gl.Texture#getMaxU()
     */
    public float getMaxU() {
        return maxU;
    }

    /**
     * @see app.render.gl.Texture#getMinV()
     */
    public float getMinV() {
        return minV;
    }

    /**
     * @see app.render.gl.Texture#getMaxV()
     */
    public float getMaxV() {
        return maxV;
    }

    /**
     * @see app.render.gl.Texture#getWidth()
     */
    public int getWidth() {
        return width;
    }

    /**
     * @see app.render.gl.Texture#getHeight()
     */
    public int getHeight() {
        return height;
    }
}
