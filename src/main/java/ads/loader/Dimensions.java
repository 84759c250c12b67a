/*
 * Immutable width and height. Negative values throw IllegalArgumentException, but zero is allowed,
 * for example 0 by 10.
 */
package ads.loader;

public class Dimensions {

    public final int width;
      public final int height;

    public Dimensions(int width, int height) {

      if (width < 0) {
                throw new IllegalArgumentException("width cannot be lower than zero.");
            }

            if (height < 0) {
                throw new IllegalArgumentException("height cannot be lower than zero.");
            }

            this.width = width;
            this.height = height;
    }
}
