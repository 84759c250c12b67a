/*
 * Preallocates the vertex and index arrays for a tile grid and registers them with the parent
 * geometry. The counts start at capacity, and a builder lowers them after each build.
 */
package app.gallery.grid.geometry;

import app.render.geometry.IndexedGeometry;
import app.render.geometry.VertexGeometry;

public class TileGeometry extends IndexedGeometry {
    /**
     * Both limits fit 360 quads: 360 × 4 = 1440 vertices and 360 × 6 = 2160 indices.
     */
    static final int MAX_VERTEX_COUNT = 1440;

    static final int MAX_INDEX_COUNT = 2160;

    public int vertexCount = MAX_VERTEX_COUNT;

    public int indexCount = MAX_INDEX_COUNT;

    /**
     * Each vertex takes five floats: x, y, z, then u, v.
     */
    public float[] vertices = new float[vertexCount * 5];

    public short[] indices = new short[indexCount];

    public TileGeometry() {
        super(new VertexGeometry(MAX_VERTEX_COUNT * 3 + MAX_VERTEX_COUNT * 2), MAX_INDEX_COUNT);
        setIndices(indices);
        vertexGeometry.setVertices(vertices);
    }
}
