package app.render.geometry;

import com.evdenor.corelibrary.utils.BufferHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * \brief Is used to create regular geometry (not indexed). The geometry data is stored in a float
 * buffer and no indices are stored.
 */
public class VertexGeometry implements Geometry {

    /**
     * Holds the vertex buffer. After each update the position is 0 and the limit is the number of
     * floats copied.
     * */
    public final FloatBuffer vertexBuffer;

    /**
     * Creates the {@link VertexGeometry}.
     *
     * \param vertexFloatCapacity [in] The vertex float capacity, must be positive.
     * */
    public VertexGeometry(int vertexFloatCapacity) {
        // The capacity is fixed here; setVertices can never grow it.
        if (vertexFloatCapacity <= 0) {
            throw new IllegalArgumentException("vertexFloatCapacity has to be greater then zero.");
        }

        // Four bytes per float, so 30 floats allocate 120 bytes. The buffer is direct, which is
        // the kind of memory GLES20 pointer calls read from.
        final ByteBuffer transientVertexBuffer = ByteBuffer.allocateDirect(vertexFloatCapacity * 4);
        // OpenGL reads the raw bytes, so the order must be native. It is set before asFloatBuffer
        // because the view keeps the order it was created with.
        transientVertexBuffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = transientVertexBuffer.asFloatBuffer();
    }

    /**
     * Get the vertex buffer. To be used when copying the data to the OpenGL side and when drawing
     * elements.
     *
     * \return the vertex buffer.
     * */
    public FloatBuffer getVertexBuffer() {
        return this.vertexBuffer;
    }

    /**
     * Copies all of the passed vertices into the vertex buffer. For partial only use
     * {@link #setVertices(float[], int)}.
     *
     * \param vertices [in] The list of vertices to use. Cannot be null.
     *
     * \throws IllegalArgumentException vertices is null.
     * \throws IllegalArgumentException vertices length exceeds vertexBuffer's capacity.
     * */
    public void setVertices(float[] vertices) {
        if (vertices == null) {
            throw new IllegalArgumentException("vertices cannot be null.");
        }

        setVertices(vertices, vertices.length);
    }

    /**
     * Initializes the vertex buffer with buffer passed into this method. The length parameter
     * determines how many values from the vertices array will be read. If length < vertices
     * length, only first length values will be read.
     *
     * \param vertices [in] The vertex data to set. Cannot be null.
     * \param length [in] The number of floats to read. Cannot exceed array's length.
     *
     * \throws IllegalArgumentException vertices is null.
     * \throws IllegalArgumentException length < 0 or length > vertices.length.
     * \throws IllegalArgumentException length exceeds vertexBuffer's capacity.
     * */
    public void setVertices(float[] vertices, int length) {
        if (vertices == null) {
            throw new IllegalArgumentException("vertices cannot be null.");
        }

        // Zero is a valid length and yields an empty buffer.
        if (length < 0 || length > vertices.length) {
            throw new IllegalArgumentException("length is invalid.");
        }

        if (length > this.vertexBuffer.capacity()) {
            throw new IllegalArgumentException("length cannot exceed buffer capacity.");
        }

        BufferHelpers.copyFloatsNative(vertices, this.vertexBuffer, length);
        // Rewinding to 0 and limiting to length leaves exactly the copied floats readable from the
        // start, whatever a longer earlier update left behind.
        this.vertexBuffer.position(0);
        this.vertexBuffer.limit(length);
    }
}
