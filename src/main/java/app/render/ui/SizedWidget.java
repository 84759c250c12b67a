package app.render.ui;

import app.render.geometry.GridGeometry;
import app.render.gl.Renderer;

/**
 * Width and height are plain fields that are set apart from the scale. They read 0 until they are
 * assigned.
 */
public class SizedWidget extends LayoutWidget<GridGeometry, Renderer<GridGeometry>> {
    /** 
     * Widget width.
     */
    public int width;
    /** 
     * Widget height.
     */
    public int height;

    public SizedWidget(int layerOrder) {
        super(layerOrder);
        // default scale is 0 (invisible until resized)
        setScale(0, 0, 0);
    }

    /**
     * Returns the node height.
     * 
     * @return Current height.
     * @see SizedNode#getHeight()
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the node width.
     * 
     * @return Current width.
     * @see SizedNode#getWidth()
     */
    public int getWidth() {
        return width;
    }

}
