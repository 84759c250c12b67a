/*
 * Holds a count and a period in milliseconds, stored as given.
 */
package ads.model;

public class FrequencyCap {

    public final long periodMillis;

    public final int count;

    public FrequencyCap(int count, long periodMillis) {
        this.count = count;
        this.periodMillis = periodMillis;
    }
}
