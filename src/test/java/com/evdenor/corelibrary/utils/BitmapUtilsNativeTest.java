/*
 * Checks that BitmapUtilsNative.resize applies EXIF orientation codes while scaling, by turning,
 * mirroring and stretching a two-pixel RGBA row into ARGB ints.
 */
package com.evdenor.corelibrary.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.nio.ByteBuffer;

public class BitmapUtilsNativeTest {

    /** RGBA bytes of one row: red, then green. */
    private static ByteBuffer redGreen() {
        // Bytes run R, G, B, A per pixel, so the row is opaque red, then opaque green; the results
        // are ARGB ints, with red being 0xffff0000.
        return ByteBuffer.wrap(new byte[]{(byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255});
    }

    @Test
    public void exifOrientationTurnsTheImage() {
        // The 1 by 2 target holds the 2 by 1 row stood on end.
        int[] turned = new int[2];
        // 6: turned a quarter clockwise, the left pixel ends on top.
        BitmapUtilsNative.resize(redGreen(), 2, 1, 6, turned, 1, 2, null, true);
        assertArrayEquals(new int[]{0xffff0000, 0xff00ff00}, turned);

        // 8: turned a quarter anticlockwise, the right pixel ends on top.
        BitmapUtilsNative.resize(redGreen(), 2, 1, 8, turned, 1, 2, null, true);
        assertArrayEquals(new int[]{0xff00ff00, 0xffff0000}, turned);

        // 2: mirrored, and scaled up to twice the width.
        int[] mirrored = new int[4];
        BitmapUtilsNative.resize(redGreen(), 2, 1, 2, mirrored, 4, 1, null, true);
        assertArrayEquals(new int[]{0xff00ff00, 0xff00ff00, 0xffff0000, 0xffff0000}, mirrored);
    }
}
