package app.render.batch;

import app.render.geometry.IndexedGeometry;
import app.render.geometry.VertexGeometry;

/**
 * Colored sprite batch.
 */
public class ColoredSpriteBatch extends IndexedGeometry {

    /**
     * Vertices.
     * (Float) 2 position, 1 for z, and 4 for color.
     */
    public float[] vertices;

    /**
     * Indices.
     */
    public short[] indices;

    /**
     * Unit texture coordinates.
     */
    public final float[] unitTexCoords = new float[] {0, 0, 1, 1};

    /**
     * ColoredSpriteBatch constructor.
     *
     * @param maxVertexCount maximum vertex count.
     * @param maxIndexCount  maximum index count.
     */
    public ColoredSpriteBatch(int maxVertexCount, int maxIndexCount) {
        // Seven floats per vertex, so 100 vertices reserve 700 floats. The local vertices array
        // must use the same factor.
        super(new VertexGeometry(maxVertexCount * 7), maxIndexCount);
        // spriteCount stores the vertex capacity, not a number of sprites.
        spriteCount = maxVertexCount;
        indexCount = maxIndexCount;

        // create geometry
        vertices = new float[spriteCount * 7];
        indices = new short[indexCount];
        setIndices(indices);

        // pass geometry out
        vertexGeometry.setVertices(vertices);
    }

    /**
     * Max vertex count in this group.
     */
    public int spriteCount;

    /**
     * Max index count in this group.
     */
    public int indexCount;
}
