package app.render.batch;

import app.render.geometry.IndexedGeometry;
import app.render.geometry.VertexGeometry;

/**
 * Batch of textured geometry.
 */
public class TexturedSpriteBatch extends IndexedGeometry {

    /**
     * Vertices.
     * (Float) 2 position, 1 for z, and 2 texture coordinates.
     */
    public float[] vertices;

    /**
     * Indices.
     */
    public short[] indices;

    /**
     * TexturedSpriteBatch constructor.
     *
     * @param maxVertexCount maximum vertex count.
     * @param maxIndexCount  maximum index count.
     */
    public TexturedSpriteBatch(int maxVertexCount, int maxIndexCount) {
        // Five floats per vertex, the stride MirrorMeshBuilder.setVertex writes, so 100 vertices
        // reserve 500 floats.
        super(new VertexGeometry(maxVertexCount * 5), maxIndexCount);
        // spriteCount stores the vertex capacity, not a number of sprites.
        spriteCount = maxVertexCount;
        indexCount = maxIndexCount;

        // create geometry
        vertices = new float[spriteCount * 5];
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
