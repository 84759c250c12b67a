/*
 * Encodes frames with GifWriter into memory and decodes them with the ImageIO GIF reader. A frame
 * of at most 256 colours must decode exactly, even when its compression table fills and resets. A
 * frame with more colours must decode to within 12 per channel.
 */
package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class GifWriterTest {

    private static ImageReader write(int width, int height, int[]... frames) throws Exception {
        // Set before any ImageIO use, so no display is needed.
        System.setProperty("java.awt.headless", "true");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        GifWriter writer = new GifWriter();
        writer.setDelay(100);
        writer.setRepeat(0);
        assertTrue(writer.start(stream));
        for (int[] frame : frames) {
            assertTrue(writer.addFrame(frame, width, height));
        }
        stream.write(59);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(stream.toByteArray())));
        return reader;
    }

    @Test
    public void noisyFrameKeepsItsColoursThroughTableResets() throws Exception {
        // 200 colours in random order fill the 4096 code table several times.
        Random random = new Random(7);
        int[] colours = new int[200];
        for (int i = 0; i < colours.length; i++) {
            // Alpha is forced to 0xff because getRGB returns opaque pixels with full alpha, and
            // the exact comparison needs it.
            colours[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        int[] frame = new int[160 * 120];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = colours[random.nextInt(colours.length)];
        }

        // The same frame is written twice; index 1 checks the frame written after the first.
        BufferedImage image = write(160, 120, frame, frame).read(1);
        for (int i = 0; i < frame.length; i++) {
            assertEquals(frame[i], image.getRGB(i % 160, i / 160));
        }
    }

    @Test
    public void frameWithMoreThan256ColoursIsQuantisedClosely() throws Exception {
        int[] frame = new int[128 * 64];
        for (int i = 0; i < frame.length; i++) {
            int x = i % 128;
            int y = i / 128;
            // Red x * 2 and green y * 4 give 128 x 64 = 8192 colours. At x = 10, y = 5 the pixel
            // is red 20, green 20, blue 128.
            frame[i] = 0xff000000 | (x * 2) << 16 | (y * 4) << 8 | 128;
        }

        BufferedImage image = write(128, 64, frame).read(0);
        for (int i = 0; i < frame.length; i++) {
            int decoded = image.getRGB(i % 128, i / 128);
            for (int shift = 0; shift <= 16; shift += 8) {
                // Shifts 0, 8 and 16 compare blue, green and red.
                assertTrue(Math.abs(((decoded >> shift) & 0xff) - ((frame[i] >> shift) & 0xff)) <= 12);
            }
        }
    }
}
