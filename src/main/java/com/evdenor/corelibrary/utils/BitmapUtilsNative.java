/*
 * Converts GL-style RGBA bytes into an ARGB int array in one pass. For each target pixel it picks
 * the nearest pixel of the oriented image, maps that back through the EXIF orientation to a source
 * offset, and packs the channels. Afterwards a watermark that fits is alpha-blended over the
 * bottom right corner of the finished target.
 */
package com.evdenor.corelibrary.utils;

import com.evdenor.corelibrary.data.BitmapArgb;

import java.nio.ByteBuffer;

/**
 * Bitmap operations on raw pixel data.
 */
public class BitmapUtilsNative {

    /**
     * Resizes RGBA bytes (as read back from GL) into ARGB pixels, turning them by the EXIF
     * orientation and drawing the watermark into the bottom right corner.
     *
     * @param source RGBA bytes, 4 per pixel, row after row.
     * @param sourceWidth Source width.
     * @param sourceHeight Source height.
     * @param orientation EXIF orientation of the source, 1 to 8 (other values are taken as 1).
     * @param target ARGB pixels of the oriented and resized image.
     * @param targetWidth Target width.
     * @param targetHeight Target height.
     * @param watermark Watermark to blend by its alpha, or null.
     * @param opaque Whether the target alpha is set to full instead of taken from the source.
     * @return False if the source or the target is too small for the given sizes.
     */
    public static boolean resize(ByteBuffer source, int sourceWidth, int sourceHeight, int orientation,
                                 int[] target, int targetWidth, int targetHeight,
                                 BitmapArgb watermark, boolean opaque) {
        // Any invalid buffer or size returns false before anything is written, so target is left
        // untouched.
        if (source == null || target == null || sourceWidth <= 0 || sourceHeight <= 0
                || targetWidth <= 0 || targetHeight <= 0
                || source.capacity() < sourceWidth * sourceHeight * 4
                || target.length < targetWidth * targetHeight) {
            return false;
        }

        // Orientations 5 to 8 turn by 90 degrees, so the oriented image is sourceHeight wide.
        final boolean turned = orientation >= 5 && orientation <= 8;
        final int orientedWidth = turned ? sourceHeight : sourceWidth;
        final int orientedHeight = turned ? sourceWidth : sourceHeight;

        for (int y = 0; y < targetHeight; y++) {
            // Nearest oriented pixel to the centre of the target pixel.
            final int oy = (int) ((y + 0.5f) * orientedHeight / targetHeight);
            for (int x = 0; x < targetWidth; x++) {
                final int ox = (int) ((x + 0.5f) * orientedWidth / targetWidth);
                final int sx;
                final int sy;
                // Each case inverts its orientation, mapping oriented (ox, oy) back to source (sx,
                // sy). For orientation 6 with a 4 by 2 source, oriented (1, 0) reads source (0,
                // 0), since sy = 2 - 1 - 1. Case 4 mirrors the rows, which undoes the bottom-up
                // rows of PixelBuffer.
                switch (orientation) {
                    case 2: sx = sourceWidth - 1 - ox; sy = oy; break;
                    case 3: sx = sourceWidth - 1 - ox; sy = sourceHeight - 1 - oy; break;
                    case 4: sx = ox; sy = sourceHeight - 1 - oy; break;
                    case 5: sx = oy; sy = ox; break;
                    case 6: sx = oy; sy = sourceHeight - 1 - ox; break;
                    case 7: sx = sourceWidth - 1 - oy; sy = sourceHeight - 1 - ox; break;
                    case 8: sx = sourceWidth - 1 - oy; sy = ox; break;
                    default: sx = ox; sy = oy; break;
                }
                final int offset = (sy * sourceWidth + sx) * 4;
                // The R, G, B and A bytes move to bits 16, 8, 0 and 24. The alpha byte needs no
                // mask, because shifting it by 24 pushes its sign-extended bits out.
                target[y * targetWidth + x] = (opaque ? 0xff000000 : source.get(offset + 3) << 24)
                        | (source.get(offset) & 0xff) << 16
                        | (source.get(offset + 1) & 0xff) << 8
                        | (source.get(offset + 2) & 0xff);
            }
        }

        // A watermark larger than the target in either dimension is skipped entirely.
        if (watermark != null && watermark.width <= targetWidth && watermark.height <= targetHeight) {
            final int left = targetWidth - watermark.width;
            final int top = targetHeight - watermark.height;
            for (int y = 0; y < watermark.height; y++) {
                for (int x = 0; x < watermark.width; x++) {
                    final int mark = watermark.data[y * watermark.width + x];
                    final int alpha = mark >>> 24;
                    final int index = (top + y) * targetWidth + left + x;
                    final int pixel = target[index];
                    // Blended pixels are always fully opaque, whatever opaque and the source alpha
                    // held.
                    int blended = 0xff000000;
                    for (int shift = 0; shift <= 16; shift += 8) {
                        // An integer blend per channel: alpha 128 with mark channel 255 over a
                        // pixel channel of 0 gives (255 * 128 + 0) / 255 = 128.
                        final int channel = (((mark >> shift) & 0xff) * alpha
                                + ((pixel >> shift) & 0xff) * (255 - alpha)) / 255;
                        blended |= channel << shift;
                    }
                    target[index] = blended;
                }
            }
        }
        return true;
    }
}
