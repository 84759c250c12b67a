/*
 * Shared helper giving the dimension left after decoding with a sample size.
 */
package app.sampling;

public abstract class BaseSampler implements Sampler {

    public int calculateSampleSize(int size, int sampleSize) {
        // Rounds up, e.g. size 1001 with sample size 2 gives 501.
        return (int)Math.ceil((float)size / sampleSize);
    }
}
