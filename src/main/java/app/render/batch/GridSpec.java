package app.render.batch;

/**
 * Grid specification parameters.
 * When creating new ones make sure all fields are set to non-null values.
 */
public class GridSpec {

    /**
     * Width of a single cell.
     */
    public float cellWidth;

    /**
     * Height of a single cell.
     */
    public float cellHeight;

    /**
     * Number of cells per row.
     */
    public int columns;

    /**
     * Number of cells vertically.
     */
    public int rows;

    /**
     * Share of the texture width a cell shows after cropping.
     */
    public float textureScaleX;

    /**
     * Share of the texture height a cell shows after cropping.
     */
    public float textureScaleY;
}
