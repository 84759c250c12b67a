package app.render.gl;

/**
 * \brief Interface to be implemented by all texture classes in this application.
 */
public interface Texture {

    /**
     * Updates the texture data in the OpenGL context.
     * */
    void update();

    /**
     * Binds the texture into the OpenGL context.
     * */
    void bind();

    /**
     * Gets the minimum U coordinate.
     *
     * \return the minimum U coordinate.
     * */
    float getMinU();

    /**
     * Gets the maximum U coordinate.
     *
     * \return the maximum U coordinate.
     * */
    float getMaxU();

    /**
     * Gets the minimum V coordinate.
     *
     * \return the minimum V coordinate.
     * */
    float getMinV();

    /**
     * Gets the maximum V coordinate.
     *
     * \return the maximum V coordinate.
     * */
    float getMaxV();

    /**
     * Gets the height of the texture.
     *
     * \return the height.
     * */
    int getHeight();

    /**
     * Gets the width of the texture.
     *
     * \return the width.
     * */
    int getWidth();
}
