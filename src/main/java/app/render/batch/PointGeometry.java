package app.render.batch;

import app.render.geometry.VertexGeometry;

/**
 * Geometry made of a fixed capacity of points.
 */
public class PointGeometry extends VertexGeometry {
    public final float[] points;

    public int pointCount;

    /**
     * Construct instance of {@link PointGeometry}.
     * 
     * @param maxPointsCount
     *            Specifies max points count.
     */
    public PointGeometry(int maxPointsCount) {
        // Java requires the super call first, so VertexGeometry receives the size before the check
        // below runs.
        super(maxPointsCount * (3 + 2));

        // Validate parameters.
        if (maxPointsCount <= 0) {
            throw new IllegalArgumentException("maxFieldsCount has to be > 0.");
        }

        // Prepare vertices array.
        points = new float[maxPointsCount * (3 + 2)];
        // Starts at full capacity; FieldGeometryBuilder.buildPoints later lowers it.
        pointCount = maxPointsCount;

        // Set vertices from empty points array.
        setVertices(points, pointCount * (3 + 2));
    }
}
