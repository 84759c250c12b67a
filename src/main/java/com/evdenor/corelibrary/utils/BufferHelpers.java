/*
 * Refills reusable NIO buffers from arrays: each helper rewinds the buffer with clear, then
 * bulk-copies length elements to its start.
 */
package com.evdenor.corelibrary.utils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Copies arrays into direct NIO buffers.
 */
public final class BufferHelpers {

    private BufferHelpers() {
    }

    /**
     * Copies the first length floats of source to the start of destination. The position and
     * limit of destination are left for the caller to set.
     */
    public static void copyFloatsNative(float[] source, FloatBuffer destination, int length) {
        // clear sets position to 0 and limit to capacity, so after put the position equals length.
        // put throws if length exceeds the buffer capacity or the source array.
        destination.clear();
        destination.put(source, 0, length);
    }

    /**
     * Copies the first length shorts of source to the start of destination. The position and
     * limit of destination are left for the caller to set.
     */
    public static void copyShortsNative(short[] source, ShortBuffer destination, int length) {
        destination.clear();
        destination.put(source, 0, length);
    }
}
