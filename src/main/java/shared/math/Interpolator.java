/*
 * Holds one static linear interpolation helper.
 */
package shared.math;

/**
 * Linear interpolation.
 */
public final class Interpolator {

    /**
     * Private so the class is never instantiated.
     */
    private Interpolator() {
    }

    /**
     * Moves from start by the fraction of the span from begin to end: start + (end - begin) * fraction.
     * With start equal to begin, fraction 0 gives begin and 1 gives end.
     */
    public static float interpolate(float end, float begin, float fraction, float start) {
        // Example: end 10, begin 2, fraction 0.25 and start 5 give 5 + 8 * 0.25 = 7.
        return start + (end - begin) * fraction;
    }
}
