/*
 * Holds an integer level with separate horizontal and vertical scale factors, stored as given
 * without any checks.
 */
package app.ads.geometry;

public class ScaledSize {

    public final int level;
    public final float scaleX;
    public final float scaleY;

    public ScaledSize(final int level, final float scaleX, final float scaleY) {
        this.level = level;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
