/*
 * Encodes ARGB frames into an animated GIF on a caller's stream. start writes the signature and
 * must succeed before addFrame, which refuses frames while started is false. Each addFrame first
 * turns the pixels into a palette and an index array with buildPalette. A frame with at most 256
 * colours keeps them exactly; otherwise medianCut samples every quality-th pixel and nearest maps
 * each colour to the palette. addFrame then writes that frame's blocks and hands the indexes to
 * LzwEncoder. The first frame that is written fully also fixes the logical screen size and the
 * global colour table, and later frames carry local tables.
 */
package app.gif;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Writes an animated GIF frame by frame: header, logical screen, loop extension, and for each frame
 * a graphic control extension, an image descriptor, a palette of at most 256 colours and the LZW
 * image data. The trailer is written by the owner of the stream.
 */
public class GifWriter
{
    /**
     * Frame delay in hundredths of a second.
     */
    public int delay;

    /**
     * Number of loops, 0 for endless; below 0 no loop extension is written.
     */
    public int repeat = -1;

    /**
     * Sampling step used to build the palette of a frame with more than 256 colours; 1 looks at every
     * pixel.
     */
    public int quality = 10;

    /**
     * Palette index written in the graphic control extension.
     */
    public int transparentIndex;

    /**
     * Set only by a start call that wrote the signature; addFrame refuses every frame until then.
     */
    public boolean started;

    /**
     * True until a frame has been written completely; decides whether addFrame writes the logical
     * screen, the global table and the loop block, and whether the frame's descriptor uses the
     * global table or carries its own.
     */
    public boolean firstFrame = true;

    /**
     * Stream given to start; every write goes here, and the writer never closes it.
     */
    public OutputStream outputStream;

    /**
     * ARGB pixels of the current frame.
     */
    public int[] frameImage;

    /**
     * Palette indexes of the current frame.
     */
    public byte[] framePixels;

    /**
     * RGB bytes of the current palette.
     */
    public byte[] colorTable;

    /**
     * Bits per palette index of the current frame.
     */
    public int colorDepth;

    /**
     * Sets the delay of every following frame.
     *
     * @param milliseconds Delay in milliseconds.
     */
    public void setDelay(int milliseconds)
    {
        // Rounds to the nearest hundredth of a second: 105 ms gives 10.5, rounded to 11; 4 ms
        // gives 0.
        delay = Math.round(milliseconds / 10f);
    }

    /**
     * Sets the number of loops of the animation, 0 for endless.
     */
    public void setRepeat(int repeat)
    {
        this.repeat = repeat;
    }

    /**
     * Writes the GIF header to the stream.
     *
     * @return False if the header could not be written.
     */
    public boolean start(OutputStream outputStream)
    {
        // A null stream leaves the writer unchanged and unstarted.
        if (outputStream == null) return false;
        this.outputStream = outputStream;
        try
        {
            writeString("GIF89a");
        }
        catch (final IOException e)
        {
            return false;
        }
        // Reached only after all six signature bytes were written.
        started = true;
        return true;
    }

    /**
     * Adds a frame of ARGB pixels. The first frame sets the logical screen size.
     *
     * @return False if the writer is not started or the frame could not be written.
     */
    public boolean addFrame(int[] pixels, int width, int height)
    {
        // The array must hold at least width × height pixels; only that many are indexed, and any
        // extra pixels are ignored.
        if (!started || pixels == null || pixels.length < width * height) return false;
        frameImage = pixels;
        // Fills colorTable, colorDepth and framePixels before anything is written, so the logical
        // screen below can use this frame's palette.
        buildPalette(width * height);
        try
        {
            if (firstFrame)
            {
                // Logical screen with the first palette as the global colour table.
                writeShort(width);
                writeShort(height);
                // Packed byte: 0x80 marks a global table, 0x70 a colour resolution of 8 bits, and
                // the low bits hold colorDepth − 1, so the table has 2^colorDepth entries;
                // colorDepth 3 gives 0xF2 and 8 entries, or 24 bytes.
                outputStream.write(0x80 | 0x70 | (colorDepth - 1));
                // Background colour index 0, then pixel aspect ratio 0.
                outputStream.write(0);
                outputStream.write(0);
                outputStream.write(colorTable);
                // The loop block follows the global table once per file; with repeat below 0 the
                // animation is written without it.
                if (repeat >= 0)
                {
                    // NETSCAPE2.0 application extension: introducer, label, an 11-byte identifier
                    // block, then a 3-byte sub-block with id 1 and the loop count, ended by a
                    // zero-length block.
                    outputStream.write(0x21);
                    outputStream.write(0xff);
                    outputStream.write(11);
                    writeString("NETSCAPE2.0");
                    outputStream.write(3);
                    outputStream.write(1);
                    writeShort(repeat);
                    outputStream.write(0);
                }
            }

            // Graphic control extension: disposal "do not dispose", no transparency.
            outputStream.write(0x21);
            outputStream.write(0xf9);
            outputStream.write(4);
            // Disposal method 1 sits in bits 2 to 4 of the packed byte, which gives 0x04.
            outputStream.write(1 << 2);
            writeShort(delay);
            outputStream.write(transparentIndex);
            outputStream.write(0);

            // Image descriptor; every frame after the first has its own colour table.
            outputStream.write(0x2c);
            // Every frame is placed at the top-left corner, with its own width and height.
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // The first frame uses the global table written above, so its packed byte is 0; later
            // frames set the local-table flag and size, and their palette follows.
            if (firstFrame)
            {
                outputStream.write(0);
            }
            else
            {
                outputStream.write(0x80 | (colorDepth - 1));
                outputStream.write(colorTable);
            }

            // A new encoder for each frame, given the dimensions, the indexes and colorDepth,
            // which buildPalette keeps at 1 or more.
            new LzwEncoder(width, height, framePixels, colorDepth).compress(outputStream);
        }
        catch (final IOException e)
        {
            return false;
        }
        // Cleared only after every block of the frame was written; a frame that fails leaves it
        // true.
        firstFrame = false;
        return true;
    }

    /**
     * Fills colorTable, colorDepth and framePixels for the current frame. A frame with at most 256
     * colours keeps them exactly; otherwise the sampled colours are split by median cut.
     */
    public final void buildPalette(int count)
    {
        // Maps each RGB value to the order in which it was first seen; the mask drops alpha.
        final HashMap<Integer, Integer> indexes = new HashMap<>();
        // Stops once 257 distinct colours are found, enough to rule out the exact palette; with
        // few colours it still scans every pixel.
        for (int i = 0; i < count && indexes.size() <= 256; i++)
        {
            final int rgb = frameImage[i] & 0xffffff;
            // Colours get indexes 0, 1, 2 and so on in first-seen order, so the first pixel's
            // colour is always index 0.
            if (!indexes.containsKey(rgb)) indexes.put(rgb, indexes.size());
        }

        int[] palette;
        if (indexes.size() <= 256)
        {
            palette = new int[indexes.size()];
            // Each colour goes to the index stored as its value, so the HashMap's iteration order
            // doesn't matter.
            for (final Integer rgb : indexes.keySet()) palette[indexes.get(rgb)] = rgb;
        }
        else
        {
            palette = medianCut(count);
            // Emptied so that the lookup loop below fills it lazily with nearest-palette indexes.
            indexes.clear();
        }

        // Smallest depth with 2^colorDepth at least the palette size, never below 1: 1 colour
        // gives 1 (2 entries), 3 colours give 2 (4 entries), 256 give 8.
        colorDepth = 1;
        while ((1 << colorDepth) < palette.length) colorDepth++;
        // Sized to the full power of two; entries past palette.length stay zero bytes.
        colorTable = new byte[3 * (1 << colorDepth)];
        for (int i = 0; i < palette.length; i++)
        {
            colorTable[3 * i] = (byte) (palette[i] >> 16);
            colorTable[3 * i + 1] = (byte) (palette[i] >> 8);
            colorTable[3 * i + 2] = (byte) palette[i];
        }

        framePixels = new byte[count];
        for (int i = 0; i < count; i++)
        {
            final int rgb = frameImage[i] & 0xffffff;
            // Each distinct colour is looked up only once; in the median-cut case nearest runs
            // once per new colour and its result is cached.
            Integer index = indexes.get(rgb);
            if (index == null)
            {
                index = nearest(palette, rgb);
                indexes.put(rgb, index);
            }
            // Indexes 128 to 255 become negative bytes but keep their low 8 bits.
            framePixels[i] = (byte) (int) index;
        }
    }

    /**
     * Splits the sampled colours into at most 256 boxes, always cutting the box with the widest
     * channel at its median, and returns the mean colour of each box.
     */
    public final int[] medianCut(int count)
    {
        // A quality of 0 or below is treated as 1, which samples every pixel.
        final int step = Math.max(1, quality);
        // Ceiling division: count 100 with step 10 gives 10 samples, at pixels 0, 10, …, 90; count
        // 101 gives 11.
        final int[] samples = new int[(count + step - 1) / step];
        for (int i = 0; i < samples.length; i++) samples[i] = frameImage[i * step] & 0xffffff;

        // Boxes are ranges [starts[b], ends[b]) of the samples array.
        final int[] starts = new int[256];
        final int[] ends = new int[256];
        int boxes = 1;
        ends[0] = samples.length;
        // Each pass splits one box, so at most 255 splits give at most 256 boxes, the palette
        // limit.
        while (boxes < 256)
        {
            int best = -1, bestShift = 0, bestRange = 0;
            for (int b = 0; b < boxes; b++)
            {
                if (ends[b] - starts[b] < 2) continue;
                // Shifts 0, 8 and 16 pick blue, green and red.
                for (int shift = 0; shift <= 16; shift += 8)
                {
                    int min = 255, max = 0;
                    for (int i = starts[b]; i < ends[b]; i++)
                    {
                        final int v = (samples[i] >> shift) & 0xff;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                    // The comparison is strict, so a box whose channels all have range 0 is never
                    // chosen, and ties keep the earlier box and channel.
                    if (max - min > bestRange)
                    {
                        best = b;
                        bestShift = shift;
                        bestRange = max - min;
                    }
                }
            }
            // No box has two distinct samples left, so fewer than 256 boxes are returned.
            if (best < 0) break;

            // Sort the box by the chosen channel, kept in the top byte with its high bit flipped so
            // that signed order is channel order, and cut it in half.
            for (int i = starts[best]; i < ends[best]; i++)
                samples[i] = ((((samples[i] >> bestShift) & 0xff) ^ 0x80) << 24) | (samples[i] & 0xffffff);
            Arrays.sort(samples, starts[best], ends[best]);
            // Drops the sort key, so later passes and the averaging see plain RGB.
            for (int i = starts[best]; i < ends[best]; i++) samples[i] &= 0xffffff;
            // The lower half keeps index best and the upper half becomes box number boxes; samples
            // [10, 15) split into [10, 12) and [12, 15).
            final int middle = (starts[best] + ends[best]) / 2;
            starts[boxes] = middle;
            ends[boxes] = ends[best];
            ends[best] = middle;
            boxes++;
        }

        final int[] palette = new int[boxes];
        for (int b = 0; b < boxes; b++)
        {
            long r = 0, g = 0, bl = 0;
            for (int i = starts[b]; i < ends[b]; i++)
            {
                r += (samples[i] >> 16) & 0xff;
                g += (samples[i] >> 8) & 0xff;
                bl += samples[i] & 0xff;
            }
            // n is at least 1, so a box never divides by zero; each channel mean is truncated.
            final int n = Math.max(1, ends[b] - starts[b]);
            palette[b] = (int) ((r / n) << 16 | (g / n) << 8 | (bl / n));
        }
        return palette;
    }

    /**
     * Returns the index of the palette colour closest to rgb.
     */
    public static int nearest(int[] palette, int rgb)
    {
        // Starts at index 0, so an empty palette returns 0.
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++)
        {
            final int dr = ((palette[i] >> 16) & 0xff) - ((rgb >> 16) & 0xff);
            final int dg = ((palette[i] >> 8) & 0xff) - ((rgb >> 8) & 0xff);
            final int db = (palette[i] & 0xff) - (rgb & 0xff);
            // Squared distance in RGB; the strict comparison keeps the lowest index among equally
            // near colours, and an exact match scores 0.
            final int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance)
            {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Little-endian 16-bit value: 300 is written as 0x2C, then 0x01; bits above 16 are dropped.
     */
    public final void writeShort(int value) throws IOException
    {
        outputStream.write(value & 0xff);
        outputStream.write((value >> 8) & 0xff);
    }

    /**
     * Writes one byte per char, its low 8 bits, which suits the ASCII identifiers written here.
     */
    public final void writeString(String text) throws IOException
    {
        for (int i = 0; i < text.length(); i++) outputStream.write((byte) text.charAt(i));
    }
}
