package app.render.batch;

/**
 * Grid specification parameters.
 * When creating new ones make sure all fields are set to non-null values.
 */
public class GridSpec {

    /**
     * Left of grid.
     */
    public float x;

    /**
     * Top of grid.
     */
    public float y;

    /**
     * Number of cells per row.
     */
    public int columns;

    /**
     * Number of cells vertically.
     */
    public int rows;

    /**
     * Width of a single cell.
     */
    public float cellWidth;

    /**
     * Height of a single cell.
     */
    public float cellHeight;
}
