package app.render.geometry;

/**
 * \brief Defines a grid of vertices meshed into triangles. Each vertex holds x, y, z position and
 * two texture coordinates.
 */
public class GridGeometry extends IndexedGeometry {

    /**
     * Current grid's vertex data.
     * */
    public float[] vertexData;

    /**
     * Current index data.
     * */
    public short[] indexData;

    /**
     * The number of vertices in horizontal direction in this grid geometry.
     * */
    public final int horizontalVerticesCount;

    /**
     * The number of vertices in vertical direction in this grid geometry.
     * */
    public final int verticalVerticesCount;

    /**
     * \brief Creates a grid for number of vertices horizontal N and vertical M. Positions are
     * created in {-0.5, 0.5} x, {-0.5, 0.5} y range, texture coordinates run from leftX to rightX
     * and from bottomY to topY.
     *
     * \param horizontalVerticesCount [in] The number of horizontal vertices. Must be > 1, so at
     * least 2 vertices form the horizontal line.
     * \param verticalVerticesCount [in] The number of vertical vertices. Must be > 1, so at
     * least 2 vertices form the vertical line.
     * \param leftX [in] The first horizontal texture coordinate.
     * \param rightX [in] The last horizontal texture coordinate.
     * \param bottomY [in] The first vertical texture coordinate.
     * \param topY [in] The last vertical texture coordinate.
     * */
    public GridGeometry(int horizontalVerticesCount, int verticalVerticesCount, float leftX,
                        float rightX, float bottomY, float topY) {
        // Java runs the superclass constructor first, so capacities are computed before the checks
        // below. A count of 1 gives zero indices and is rejected by IndexedGeometry's capacity
        // check instead. For example, 3 x 2 vertices reserve 30 floats and 12 indices.
        super(new VertexGeometry(verticalVerticesCount * horizontalVerticesCount * 5),
                getIndexCount(horizontalVerticesCount, verticalVerticesCount));

        if (horizontalVerticesCount <= 1) {
            throw new IllegalArgumentException("Number of vertices in horizontal direction cannot " +
                    "be lower or equal to 1.");
        }

        if (verticalVerticesCount <= 1) {
            throw new IllegalArgumentException("Number of vertices in vertical direction cannot be" +
                    " lower or equal to 1.");
        }

        this.horizontalVerticesCount = horizontalVerticesCount;
        this.verticalVerticesCount = verticalVerticesCount;

        // Generate indices, each 6 values creates a quad
        indexData = new short[getIndexCount(this.horizontalVerticesCount, this.verticalVerticesCount)];

        generateGridIndices(indexData, this.horizontalVerticesCount, this.verticalVerticesCount);

        // Vertex data needs to hold x,y,z floats and 2 texture coordinates
        vertexData = new float[this.horizontalVerticesCount * this.verticalVerticesCount * 5];

        // Stride 5 matches the array size above and the 20-byte stride used when drawing.
        generateVertices(vertexData, 5, horizontalVerticesCount, verticalVerticesCount, leftX,
                rightX, bottomY, topY);

        // Both uploads fit exactly because the arrays and the buffers were sized with the same
        // formulas.
        setIndices(indexData);

        vertexGeometry.setVertices(vertexData);
    }

    /**
     * Generates the array of vertex data.
     *
     * \param vertexData [out] The array of vertex data to initialize. Its length must be equal to:
     * horizontalVerticesCount * verticalVerticesCount * floatsPerVertex.
     * \param floatsPerVertex [in] The number of floats per vertex. It must be at least 5.
     * \param horizontalVerticesCount [in] The number of horizontal vertices. Must be > 1, so at
     * least 2 vertices form the horizontal line.
     * \param verticalVerticesCount [in] The number of vertical vertices. Must be > 1, so at
     * least 2 vertices form the vertical line.
     * \param leftX [in] The first horizontal texture coordinate.
     * \param rightX [in] The last horizontal texture coordinate.
     * \param bottomY [in] The first vertical texture coordinate.
     * \param topY [in] The last vertical texture coordinate.
     * */
    public static void generateVertices(float[] vertexData, int floatsPerVertex,
                                        int horizontalVerticesCount, int verticalVerticesCount, float leftX,
                                        float rightX, float bottomY, float topY) {
        if (vertexData == null) {
            throw new IllegalArgumentException("vertexData cannot be null.");
        }

        if (floatsPerVertex < 5) {
            throw new IllegalArgumentException("floatsPerVertex cannot < 5.");
        }

        if (horizontalVerticesCount <= 1) {
            throw new IllegalArgumentException("horizontalVerticesCount cannot be <= 1.");
        }

        if (verticalVerticesCount <= 1) {
            throw new IllegalArgumentException("verticalVerticesCount cannot be <= 1.");
        }

        if (vertexData.length != (horizontalVerticesCount * verticalVerticesCount * floatsPerVertex)) {
            throw new IllegalArgumentException("vertexData length does not match.");
        }

        // Position steps span the unit width and height, and texture steps span the requested
        // ranges. For example, 3 horizontal vertices give uStep 0.5, so x is -0.5, 0 and 0.5.
        final float uStep = 1.0f / (horizontalVerticesCount - 1);
        final float vStep = 1.0f / (verticalVerticesCount - 1);
        final float xStep = (rightX - leftX) / (horizontalVerticesCount - 1);
        final float yStep = (topY - bottomY) / (verticalVerticesCount - 1);

        // Vertex points are generated
        for (int v = 0; v < verticalVerticesCount; v++) {
            for (int h = 0; h < horizontalVerticesCount; h++) {
                // Vertices are stored row by row. Any floats past the first five of each vertex
                // are left untouched.
                final int vOffset = (v * horizontalVerticesCount + h) * floatsPerVertex;

                // Initially generate the vertex geometry in (-0.5, 0.5) x, (-0.5, 0.5) y coordinates
                vertexData[vOffset] = -0.5f + uStep * h;
                // Row 0 is the top edge (y = 0.5) but gets texture coordinate bottomY. As the row
                // index grows, y falls while the texture coordinate rises toward topY.
                vertexData[vOffset + 1] = 0.5f - vStep * v;
                vertexData[vOffset + 2] = 0f;

                vertexData[vOffset + 3] = xStep * h + leftX;
                vertexData[vOffset + 4] = yStep * v + bottomY;
            }
        }
    }

    /**
     * Gets the count of indices needed to mesh this grid.
     *
     * \param horizontalVerticesCount [in] The horizontal vertices count representing this grid.
     * \param verticalVerticesCount [in] The vertical vertices count representing this grid.
     *
     * \return the number of indices needed to mesh this grid.
     * */
    public static int getIndexCount(int horizontalVerticesCount, int verticalVerticesCount) {
        // Each quad takes two triangles of three indices. For example, 4 x 3 vertices form 3 x 2
        // quads and need 36 indices. The result is 0 when either count is 1.
        return (verticalVerticesCount - 1) * (horizontalVerticesCount - 1) * 2 * 3;
    }

    /**
     * Generates the array of indices.
     *
     * \param indexData [out] The array to initialize with right indices. It must have length set to
     * value returned by getIndexCount().
     * \param horizontalVerticesCount [in] The number of horizontal vertices which form the grid.
     * \param verticalVerticesCount [in] The number of vertical vertices which form the grid.
     *
     * \see getIndexCount
     * */
    static void generateGridIndices(short[] indexData, int horizontalVerticesCount,
                                    int verticalVerticesCount) {
        if (indexData == null) {
            throw new IllegalArgumentException("indexData cannot be null.");
        }

        if (horizontalVerticesCount <= 1) {
            throw new IllegalArgumentException("horizontalVerticesCount cannot be <= 1.");
        }

        if (verticalVerticesCount <= 1) {
            throw new IllegalArgumentException("verticalVerticesCount cannot be <= 1.");
        }

        if (indexData.length != getIndexCount(horizontalVerticesCount, verticalVerticesCount)) {
            throw new IllegalArgumentException("indexData length does not match.");
        }

        final int horizontalQuadVertices = horizontalVerticesCount - 1;
        final int verticalQuadVertices = verticalVerticesCount - 1;

        // Indices are generated
        for (int v = 0; v < verticalQuadVertices; v++) {
            for (int h = 0; h < horizontalQuadVertices; h++) {
                // With 4 horizontal vertices each row holds 3 quads, so quad (h 1, v 2) starts at
                // (2 * 3 + 1) * 6 = 42.
                final int offset = (v * horizontalQuadVertices + h) * 6;

                // Two triangles per quad
                indexData[offset] = (short) (h + v * horizontalVerticesCount);
                // The triangles are top-left, bottom-left, top-right and then bottom-left,
                // bottom-right, top-right; both wind counter-clockwise in the x-y plane. The short
                // cast turns values above 32767 negative, but they are read back as
                // GL_UNSIGNED_SHORT, so grids of up to 65536 vertices index correctly; index 65535
                // is stored as -1.
                indexData[offset + 1] = (short) ((v + 1) * horizontalVerticesCount + h);
                indexData[offset + 2] = (short) (h + v * horizontalVerticesCount + 1);
                indexData[offset + 3] = (short) ((v + 1) * horizontalVerticesCount + h);
                indexData[offset + 4] = (short) ((v + 1) * horizontalVerticesCount + h + 1);
                indexData[offset + 5] = (short) (h + v * horizontalVerticesCount + 1);
            }
        }
    }
}
