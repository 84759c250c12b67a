package app.render.batch;

import android.util.SparseIntArray;

import com.evdenor.corelibrary.common.Rectangle;

/**
 * Helper class for creating mirror mesh.
 */
public class MirrorMeshBuilder {

    /**
     * Index counts for vertex creation.
     */
    public final static SparseIntArray INDEX_COUNTS = new SparseIntArray() {{
        // Each quad takes two triangles of three indices. Type 0 is one quad (6), type 1 two quads
        // (12) and type 2 four quads (24).
        put(0, 6);
        put(1, 12);
        put(2, 24);
    }};

    /**
     * Vertex counts for vertex creation.
     */
    public final static SparseIntArray VERTEX_COUNTS = new SparseIntArray() {{
        // Type 0 is a 2x2 vertex grid (4), type 1 a 2x3 or 3x2 grid (6) and type 2 a 3x3 grid (9).
        put(0, 4);
        put(1, 6);
        put(2, 9);
    }};

    /**
     * Gets corresponding mirror geometry indices count.
     *
     * @param mirrorType corresponding mirror type.
     * @return Returns the indices count.
     */
    public int getIndexCount(int mirrorType) {
        // SparseIntArray.get returns 0 for an unknown key, so an invalid type yields 0 here
        // instead of the exception the fill methods throw.
        return INDEX_COUNTS.get(mirrorType);
    }

    /**
     * Gets corresponding mirror geometry vertex count.
     *
     * @param mirrorType corresponding mirror type.
     * @return Returns the vertex count.
     */
    public int getVertexCount(int mirrorType) {
        // An unknown type yields 0 here as well.
        return VERTEX_COUNTS.get(mirrorType);
    }

    /**
     * Fills indices for the given mirror geometry mode.
     *
     * @param indices      indices array.
     * @param firstVertex  index of the first vertex of the sprite.
     * @param offset       indices offset.
     * @param mirrorType   corresponding mirror type (0, 1 or 2).
     * @param leftRightRot mirrored left/right types.
     * @throws NullPointerException     when indices array is null.
     * @throws IllegalArgumentException when mirror type is not valid.
     */
    public void fillIndices(short[] indices, int firstVertex, int offset, int mirrorType, int leftRightRot) {
        // This writes indices[offset] through indices[offset + getIndexCount(mirrorType) - 1].
        // Vertex numbers are cast to short, so firstVertex plus the largest local index must stay
        // at or below 32767, or the value wraps negative.
        int vertexIndex;

        switch (mirrorType) {
            case 0:
                vertexIndex = firstVertex;
                // Vertices 0 and 1 are the top corners and 2 and 3 the bottom ones, matching
                // fillVertices. Both triangles, (0,2,1) and (2,3,1), share the same winding.
                indices[offset] = (short)vertexIndex;
                indices[offset + 1] = (short)(vertexIndex + 2);
                indices[offset + 2] = (short)(vertexIndex + 1);
                indices[offset + 3] = (short)(vertexIndex + 2);
                indices[offset + 4] = (short)(vertexIndex + 3);
                indices[offset + 5] = (short)(vertexIndex + 1);
                break;
            case 1:
                // two columns by three rows for modes 0 and 2, three columns by two rows otherwise
                if ((leftRightRot == 0) || (leftRightRot == 2)) {
                    // Rows are the vertex pairs 0-1, 2-3 and 4-5, giving quads (0,1,2,3) and
                    // (2,3,4,5). The same leftRightRot must be passed to fillVertices, or the grid
                    // shapes disagree.
                    vertexIndex = firstVertex;
                    indices[offset] = (short)vertexIndex;
                    indices[offset + 1] = (short)(vertexIndex + 2);
                    indices[offset + 2] = (short)(vertexIndex + 1);
                    indices[offset + 3] = (short)(vertexIndex + 2);
                    indices[offset + 4] = (short)(vertexIndex + 3);
                    indices[offset + 5] = (short)(vertexIndex + 1);
                    indices[offset + 6] = (short)(vertexIndex + 2);
                    indices[offset + 7] = (short)(vertexIndex + 4);
                    indices[offset + 8] = (short)(vertexIndex + 3);
                    indices[offset + 9] = (short)(vertexIndex + 3);
                    indices[offset + 10] = (short)(vertexIndex + 4);
                    indices[offset + 11] = (short)(vertexIndex + 5);
                } else {
                    // Row 0 holds vertices 0-2 and row 1 holds 3-5, giving the left quad (0,1,3,4)
                    // and the right quad (1,2,4,5).
                    vertexIndex = firstVertex;
                    indices[offset] = (short)vertexIndex;
                    indices[offset + 1] = (short)(vertexIndex + 3);
                    indices[offset + 2] = (short)(vertexIndex + 1);
                    indices[offset + 3] = (short)(vertexIndex + 3);
                    indices[offset + 4] = (short)(vertexIndex + 4);
                    indices[offset + 5] = (short)(vertexIndex + 1);
                    indices[offset + 6] = (short)(vertexIndex + 1);
                    indices[offset + 7] = (short)(vertexIndex + 4);
                    indices[offset + 8] = (short)(vertexIndex + 2);
                    indices[offset + 9] = (short)(vertexIndex + 4);
                    indices[offset + 10] = (short)(vertexIndex + 5);
                    indices[offset + 11] = (short)(vertexIndex + 2);
                }
                break;
            case 2:
                // Vertices are row-major in a 3x3 grid, vertex r * 3 + c. The four quads are
                // emitted top-left, top-right, bottom-left, then bottom-right.
                vertexIndex = firstVertex;
                indices[offset] = (short)vertexIndex;
                indices[offset + 1] = (short)(vertexIndex + 3);
                indices[offset + 2] = (short)(vertexIndex + 1);
                indices[offset + 3] = (short)(vertexIndex + 3);
                indices[offset + 4] = (short)(vertexIndex + 4);
                indices[offset + 5] = (short)(vertexIndex + 1);
                indices[offset + 6] = (short)(vertexIndex + 1);
                indices[offset + 7] = (short)(vertexIndex + 4);
                indices[offset + 8] = (short)(vertexIndex + 2);
                indices[offset + 9] = (short)(vertexIndex + 4);
                indices[offset + 10] = (short)(vertexIndex + 5);
                indices[offset + 11] = (short)(vertexIndex + 2);
                indices[offset + 12] = (short)(vertexIndex + 3);
                indices[offset + 13] = (short)(vertexIndex + 6);
                indices[offset + 14] = (short)(vertexIndex + 4);
                indices[offset + 15] = (short)(vertexIndex + 6);
                indices[offset + 16] = (short)(vertexIndex + 7);
                indices[offset + 17] = (short)(vertexIndex + 4);
                indices[offset + 18] = (short)(vertexIndex + 4);
                indices[offset + 19] = (short)(vertexIndex + 7);
                indices[offset + 20] = (short)(vertexIndex + 5);
                indices[offset + 21] = (short)(vertexIndex + 7);
                indices[offset + 22] = (short)(vertexIndex + 8);
                indices[offset + 23] = (short)(vertexIndex + 5);
                break;
            default:
                // Nothing is written to the array before this throw.
                throw new IllegalArgumentException("Mirror type '" + mirrorType + "' is not valid.");
        }
    }

    /**
     * Fills vertices with given parameters.
     * This method writes directly into mesh structure.
     *
     * @param vertices     vertices to be filled.
     * @param firstVertex  index of the first vertex of the sprite.
     * @param x            sprite left x value.
     * @param y            sprite top y value.
     * @param width        sprite width.
     * @param height       sprite height.
     * @param texture      sprite's texture rectangle.
     * @param mirrorType   corresponding mirror type (0, 1 or 2).
     * @param leftRightRot mirrored left/right mode.
     * @throws NullPointerException     when vertices array is null.
     * @throws IllegalArgumentException when mirror type is not valid.
     */
    public void fillVertices(float[] vertices, int firstVertex, float x, float y, float width, float height, Rectangle texture, int mirrorType, int leftRightRot) {
        // Each vertex spans five floats (see setVertex), so vertex n starts at n * 5 and the array
        // needs (firstVertex + getVertexCount(mirrorType)) * 5 floats. y is the top edge, and rows
        // go down by subtracting height.
        int vertexIndex;

        switch (mirrorType) {
            case 0:
                vertexIndex = firstVertex * 5;
                setVertex(vertices, vertexIndex, x, y, texture.left, texture.top);
                setVertex(vertices, vertexIndex + 5, x + width, y, texture.right, texture.top);
                setVertex(vertices, vertexIndex + 10, x, y - height, texture.left, texture.bottom);
                setVertex(vertices, vertexIndex + 15, x + width, y - height, texture.right, texture.bottom);
                break;
            case 1:
                vertexIndex = firstVertex * 5;
                if (leftRightRot == 0) {
                    setVertex(vertices, vertexIndex, x, y, texture.left, texture.top);
                    setVertex(vertices, vertexIndex + 5, x + width, y, texture.right, texture.top);
                    // The bottom row samples texture.top again, so the upper half of the texture
                    // is drawn and then mirrored below the middle row.
                    setVertex(vertices, vertexIndex + 10, x, y - height / 2, texture.left, (texture.top + texture.bottom) / 2);
                    setVertex(vertices, vertexIndex + 15, x + width, y - height / 2, texture.right, (texture.top + texture.bottom) / 2);
                    setVertex(vertices, vertexIndex + 20, x, y - height, texture.left, texture.top);
                    setVertex(vertices, vertexIndex + 25, x + width, y - height, texture.right, texture.top);
                } else if (leftRightRot == 2) {
                    // This uses the same layout with the lower half of the texture, mirrored about
                    // the middle row.
                    setVertex(vertices, vertexIndex, x, y, texture.left, texture.bottom);
                    setVertex(vertices, vertexIndex + 5, x + width, y, texture.right, texture.bottom);
                    setVertex(vertices, vertexIndex + 10, x, y - height / 2, texture.left, (texture.top + texture.bottom) / 2);
                    setVertex(vertices, vertexIndex + 15, x + width, y - height / 2, texture.right, (texture.top + texture.bottom) / 2);
                    setVertex(vertices, vertexIndex + 20, x, y - height, texture.left, texture.bottom);
                    setVertex(vertices, vertexIndex + 25, x + width, y - height, texture.right, texture.bottom);
                } else if (leftRightRot == 1) {
                    // This uses the left half of the texture, mirrored across the middle column.
                    // The right column samples texture.left again.
                    setVertex(vertices, vertexIndex, x, y, texture.left, texture.top);
                    setVertex(vertices, vertexIndex + 5, x + width / 2, y, (texture.left + texture.right) / 2, texture.top);
                    setVertex(vertices, vertexIndex + 10, x + width, y, texture.left, texture.top);
                    setVertex(vertices, vertexIndex + 15, x, y - height, texture.left, texture.bottom);
                    setVertex(vertices, vertexIndex + 20, x + width / 2, y - height, (texture.left + texture.right) / 2, texture.bottom);
                    setVertex(vertices, vertexIndex + 25, x + width, y - height, texture.left, texture.bottom);
                } else {
                    // Any other leftRightRot value lands here and uses the right half of the
                    // texture, mirrored across the middle column.
                    setVertex(vertices, vertexIndex, x, y, texture.right, texture.top);
                    setVertex(vertices, vertexIndex + 5, x + width / 2, y, (texture.left + texture.right) / 2, texture.top);
                    setVertex(vertices, vertexIndex + 10, x + width, y, texture.right, texture.top);
                    setVertex(vertices, vertexIndex + 15, x, y - height, texture.right, texture.bottom);
                    setVertex(vertices, vertexIndex + 20, x + width / 2, y - height, (texture.left + texture.right) / 2, texture.bottom);
                    setVertex(vertices, vertexIndex + 25, x + width, y - height, texture.right, texture.bottom);
                }
                break;
            case 2: {
                vertexIndex = firstVertex * 5;
                float middleU = (texture.left + texture.right) / 2;
                float middleV = (texture.top + texture.bottom) / 2;

                // the mode picks the texture corner mapped to the outer vertices
                float cornerU = texture.left;
                float cornerV = texture.top;
                // The resulting corners are 0 left/top, 1 left/bottom, 2 right/bottom and any
                // other value right/top. Outer vertices all sample that corner and the centre
                // samples the middle, so one texture quarter is mirrored into all four cells.
                if (leftRightRot == 1) {
                    cornerV = texture.bottom;
                } else if (leftRightRot != 0) {
                    if (leftRightRot == 2) {
                        cornerV = texture.bottom;
                    }
                    cornerU = texture.right;
                }

                setVertex(vertices, vertexIndex, x, y, cornerU, cornerV);
                setVertex(vertices, vertexIndex + 5, x + width / 2, y, middleU, cornerV);
                setVertex(vertices, vertexIndex + 10, x + width, y, cornerU, cornerV);
                setVertex(vertices, vertexIndex + 15, x, y - height / 2, cornerU, middleV);
                setVertex(vertices, vertexIndex + 20, x + width / 2, y - height / 2, middleU, middleV);
                setVertex(vertices, vertexIndex + 25, x + width, y - height / 2, cornerU, middleV);
                setVertex(vertices, vertexIndex + 30, x, y - height, cornerU, cornerV);
                setVertex(vertices, vertexIndex + 35, x + width / 2, y - height, middleU, cornerV);
                setVertex(vertices, vertexIndex + 40, x + width, y - height, cornerU, cornerV);
                break;
            }
            default:
                throw new IllegalArgumentException("Mirror type '" + mirrorType + "' is not valid.");
        }
    }

    /**
     * Helper method for setting vertex.
     *
     * @param vertices     vertices array.
     * @param vertexIndex  vertex index to be set.
     * @param x            x coordinate value.
     * @param y            y coordinate value.
     * @param texU         u texture value.
     * @param texV         v texture value.
     * @throws NullPointerException when vertices array is null.
     */
    public final void setVertex(float[] vertices, int vertexIndex, float x, float y, float texU, float texV) {
        vertices[vertexIndex] = x;
        vertices[vertexIndex + 1] = y;
        // The layout is x, y, z, u, v with z fixed at -1, matching the five-float stride of
        // TexturedSpriteBatch.
        vertices[vertexIndex + 2] = -1.0f;
        vertices[vertexIndex + 3] = texU;
        vertices[vertexIndex + 4] = texV;
    }
}
