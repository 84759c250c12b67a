package app.render.geometry;

import com.evdenor.corelibrary.utils.BufferHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * \brief Defines {@link Geometry} object with indices stored in an additional {@link ShortBuffer}.
 */
public class IndexedGeometry implements Geometry {

    /**
     * The vertex geometry which holds the vertex data referenced by the indices.
     * */
    public VertexGeometry vertexGeometry;

    /**
     * Holds the index buffer. After each update the position is 0 and the limit is the number of
     * indices copied.
     * */
    public final ShortBuffer indexBuffer;

    /**
     * Creates the {@link IndexedGeometry}.
     *
     * \param vertexGeometry [in] Initialized {@link VertexGeometry} to use with this {@link
     * IndexedGeometry}. Cannot be null.
     * \param indexShortCapacity [in] The capacity for the index buffer managed by this {@link
     * IndexedGeometry}, must be positive.
     *
     * \see VertexGeometry
     * */
    public IndexedGeometry(VertexGeometry vertexGeometry, int indexShortCapacity) {
        if (vertexGeometry == null) {
            throw new IllegalArgumentException("vertexGeometry cannot be null.");
        }

        if (indexShortCapacity <= 0) {
            throw new IllegalArgumentException("indexShortCapacity has to be greater then zero.");
        }

        // The vertex geometry is stored by reference and the field can be reassigned later;
        // getVertexBuffer always reads whichever one is current.
        this.vertexGeometry = vertexGeometry;
        // Two bytes per short, so a capacity of 12 indices allocates 24 bytes. The buffer is
        // direct, which is the kind of memory GLES20 pointer calls read from.
        final ByteBuffer transientIndexBuffer = ByteBuffer.allocateDirect(indexShortCapacity * 2);
        // OpenGL reads the raw bytes, so the order must be native. It is set before asShortBuffer
        // because the view keeps the order it was created with.
        transientIndexBuffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = transientIndexBuffer.asShortBuffer();
    }

    /**
     * Get the vertex buffer. To be used when copying the data to the OpenGL side and when drawing
     * elements.
     *
     * \return the vertex buffer.
     * */
    public FloatBuffer getVertexBuffer() {
        return vertexGeometry.vertexBuffer;
    }

    /**
     * Copies all of the passed indices into the index buffer. For partial only use
     * {@link #setIndices(short[], int)}.
     *
     * \param newIndices [in] The list of index values to use. Cannot be null.
     *
     * \throws IllegalArgumentException newIndices is null.
     * \throws IllegalArgumentException newIndices length exceeds indexBuffer's capacity.
     * */
    public void setIndices(short[] newIndices) {
        if (newIndices == null) {
            throw new IllegalArgumentException("indices cannot be null.");
        }

        setIndices(newIndices, newIndices.length);
    }

    /**
     * Initializes the index buffer with buffer passed into this method. The length parameter
     * determines how many values from the newIndices array will be read. If length < newIndices
     * length, only first length values will be read.
     *
     * \param newIndices [in] The indices to set. Cannot be null.
     * \param length [in] The number of indices to read. Cannot exceed array's length.
     *
     * \throws IllegalArgumentException newIndices is null.
     * \throws IllegalArgumentException length < 0 or length > newIndices.length.
     * \throws IllegalArgumentException length exceeds indexBuffer's capacity.
     * */
    public void setIndices(short[] newIndices, int length) {
        if (newIndices == null) {
            throw new IllegalArgumentException("indices cannot be null.");
        }

        // A length of zero is accepted and leaves an empty index range.
        if (length < 0 || length > newIndices.length) {
            throw new IllegalArgumentException("length is invalid.");
        }

        if (length > this.indexBuffer.capacity()) {
            throw new IllegalArgumentException("length cannot exceed buffer capacity.");
        }

        BufferHelpers.copyShortsNative(newIndices, this.indexBuffer, length);
        // With position 0 and limit equal to length, drawing code can use limit() as the index
        // count and read from the start, whatever a longer earlier update left behind.
        this.indexBuffer.position(0);
        this.indexBuffer.limit(length);
    }
}
