/*
 * Groups unrelated static helpers: argument checks, allocation-free matrix rotation, angle and
 * colour maths, share intents, a cancellable HTTP download and 2D frame transforms. The frame
 * helpers share one layout, float[3][2] of origin, x step and y step. In it, component 0 runs
 * along U and component 1 along V.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.Matrix;

import androidx.core.content.FileProvider;

import ads.loader.Cancellable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers shared by the scene, the ads and the export code.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Throws IllegalArgumentException naming the argument when it is null.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " cannot be null.");
        }
        return value;
    }

    /**
     * Rotates matrix m in place by angle degrees around (x, y, z), using scratch (32 floats)
     * instead of allocating.
     */
    public static void rotateM(float[] m, int offset, float angle, float x, float y, float z, float[] scratch) {
        // scratch[0..15] holds the rotation and scratch[16..31] receives m times the rotation.
        // Writing the product straight into m would overlap an input of multiplyMM. Hence the copy
        // back.
        Matrix.setRotateM(scratch, 0, angle, x, y, z);
        Matrix.multiplyMM(scratch, 16, m, offset, scratch, 0);
        System.arraycopy(scratch, 16, m, offset, 16);
    }

    /**
     * Normalises an angle in degrees to [0, 360).
     */
    public static float normalizeAngle(float degrees) {
        // Java's % keeps the dividend's sign, so negatives need the shift. For example, -90 % 360
        // is -90, which becomes 270, and 720 becomes 0.
        float result = degrees % 360.0f;
        return result < 0.0f ? result + 360.0f : result;
    }

    public static float clamp(float value, float min, float max) {
        // If min exceeds max, min wins. For example, clamp(5, 0, 1) is 1 and clamp(0.5, 2, 1) is
        // 2.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Splits an ARGB colour into RGBA components in [0, 1].
     */
    public static float[] colorToRgba(int color) {
        // For 0x80FF0000 this gives r 1, g 0, b 0 and a 128/255, about 0.502. Alpha comes last,
        // although it is the top byte.
        return new float[] {((color >> 16) & 0xFF) / 255.0f, ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f, ((color >>> 24) & 0xFF) / 255.0f};
    }

    /**
     * Builds an ACTION_SEND intent for file, shared through the FileProvider of authority; null when
     * the file is outside the provider's paths.
     */
    public static Intent createShareIntent(File file, String mimeType, Context context, String authority,
                                           String subject) {
        Uri uri;
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths.
            uri = FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Downloads url to file; false when the answer is not HTTP 200 or cancel asks to stop.
     */
    public static boolean download(String url, int readTimeoutMillis, int connectTimeoutMillis, File file,
                                   Cancellable cancel) throws IOException {
        // openConnection does not connect yet. The timeouts apply once getResponseCode opens the
        // connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(readTimeoutMillis);
        connection.setConnectTimeout(connectTimeoutMillis);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Cancellation is checked before each write of up to 8192 bytes. An IOException
                // propagates, and in every case the finally block disconnects.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (cancel != null && cancel.isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Logarithm of value to the given base.
     */
    public static float log(float base, float value) {
        // Uses the change-of-base rule: log(2, 8) is ln 8 / ln 2, which is 3. A base of 1 divides
        // by ln 1 = 0.
        return (float) (Math.log(value) / Math.log(base));
    }

    /**
     * Maps the 2D point at data[offset + index] through the frame {origin, x step, y step}:
     * origin + x * xStep + y * yStep.
     */
    public static void transform(float[] data, int offset, int index, float[][] frame) {
        // Example: frame {{0.5, 0}, {0.25, 0}, {0, 1}} maps the point (2, 0.4) to (0.5 + 2 * 0.25,
        // 0.4), which is (1.0, 0.4).
        final float x = data[offset + index];
        final float y = data[offset + index + 1];
        data[offset + index] = frame[0][0] + x * frame[1][0] + y * frame[2][0];
        data[offset + index + 1] = frame[0][1] + x * frame[1][1] + y * frame[2][1];
    }

    /**
     * Shrinks the U extent of the frame {origin, x step, y step} to the given fraction, keeping
     * its centre.
     */
    public static void scaleHorizontal(float[][] frame, float scale) {
        scaleComponent(frame, 0, scale);
    }

    /**
     * Shrinks the V extent of the frame to the given fraction, keeping its centre.
     */
    public static void scaleVertical(float[][] frame, float scale) {
        scaleComponent(frame, 1, scale);
    }

    /**
     * Shrinks the horizontal extent of a quarter-turned image, which runs along V.
     */
    public static void scaleHorizontalRotated(float[][] frame, float scale) {
        scaleComponent(frame, 1, scale);
    }

    /**
     * Shrinks the vertical extent of a quarter-turned image, which runs along U.
     */
    public static void scaleVerticalRotated(float[][] frame, float scale) {
        scaleComponent(frame, 0, scale);
    }

    private static void scaleComponent(float[][] frame, int component, float scale) {
        // The extent is the span at point (1, 1). Example: origin 0, steps 1 and 0, scale 0.5. The
        // origin moves by 1 * 0.5 / 2 = 0.25 and the step halves, so the frame covers 0.25 to
        // 0.75, still centred.
        final float extent = frame[1][component] + frame[2][component];
        frame[0][component] += extent * (1.0f - scale) / 2.0f;
        frame[1][component] *= scale;
        frame[2][component] *= scale;
    }
}
