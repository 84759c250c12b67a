package app.render.ui;

/**
 * Used to allow for basic widget position definition. Describes the desired size
 * and position of a widget inside the screen space.
 */
public class LayoutDescriptor {
  /**
   * The widget's horizontal position.
   */
  public final int horizontalPosition;
  /**
   * The widget's vertical position.
   */
  public final int verticalPosition;
  /**
   * The widget's width.
   */
  public final float width;
  /**
   * The widget's height.
   */
  public final float height;
  /**
   * Indicates whether the widget's width is scaled by the device display density.
   */
  public final boolean autoWidth;
  /**
   * Indicates whether the widget's height is scaled by the device display density.
   */
  public final boolean autoHeight;

  /**
   * Initializes a new instance of the LayoutDescriptor class.
   *
   * @param horizontalPosition
   *     The desired widget horizontal position.
   * @param verticalPosition
   *     The desired widget vertical position.
   * @param width
   *     The desired widget width.
   * @param height
   *     The desired widget height.
   * @param autoWidth
   *     Indicates whether the widget's width should be defined automatically using
   *     the
   *     width as a number of density independent pixel.
   * @param autoHeight
   *     Indicates whether the widget's height should be defined automatically using
   *     the height as a number of density independent pixel.
   */
  public LayoutDescriptor(int horizontalPosition, int verticalPosition, float width,
                          float height, boolean autoWidth, boolean autoHeight) {
    // Horizontal values must be 1 to 6 and vertical values 7 to 12. computeSize and
    // computePosition rely on these exact numbers.
    if ( horizontalPosition < POSITION_LEFT ||
         horizontalPosition > POSITION_STRETCH_HORIZONTAL ) {
      throw new IllegalArgumentException("horizontalPosition is not valid.");
    }
    if ( verticalPosition < POSITION_TOP ||
         verticalPosition > POSITION_STRETCH_VERTICAL ) {
      throw new IllegalArgumentException("verticalPosition is not valid.");
    }
    this.horizontalPosition = horizontalPosition;
    this.verticalPosition = verticalPosition;
    this.width = width;
    this.height = height;
    // Relative positions hold a fraction of the viewport rather than a length, so density scaling
    // is always switched off for them.
    if ( this.horizontalPosition != POSITION_RELATIVE_HORIZONTAL ) {
      this.autoWidth = autoWidth;
    } else {
      this.autoWidth = false;
    }
    if ( this.verticalPosition != POSITION_RELATIVE_VERTICAL ) {
      this.autoHeight = autoHeight;
    } else {
      this.autoHeight = false;
    }
  }

  /**
   * Aligned to the left edge, offset by the width value.
   */
  static final int POSITION_LEFT = 1;

  /**
   * Centered horizontally, offset by the width value.
   */
  static final int POSITION_CENTER_HORIZONTAL = 2;

  /**
   * Aligned to the right edge, offset by the width value.
   */
  static final int POSITION_RIGHT = 3;

  /**
   * Placed at the fraction of the screen width given by the width value.
   */
  static final int POSITION_RELATIVE_HORIZONTAL = 4;

  /**
   * Stretched to fill the entire horizontal space retaining aspect ratio.
   */
  static final int POSITION_FILL_HORIZONTAL = 5;

  /**
   * Stretched to fill the entire horizontal space without retaining aspect ratio.
   */
  static final int POSITION_STRETCH_HORIZONTAL = 6;

  /**
   * Aligned to the top edge, offset by the height value.
   */
  static final int POSITION_TOP = 7;

  /**
   * Centered vertically, offset by the height value.
   */
  static final int POSITION_CENTER_VERTICAL = 8;

  /**
   * Aligned to the bottom edge, offset by the height value.
   */
  static final int POSITION_BOTTOM = 9;

  /**
   * Placed at the fraction of the screen height given by the height value.
   */
  static final int POSITION_RELATIVE_VERTICAL = 10;

  /**
   * Stretched to fill the entire vertical space retaining aspect ratio.
   */
  static final int POSITION_FILL_VERTICAL = 11;

  /**
   * Stretched to fill the entire vertical space without retaining aspect ratio.
   */
  static final int POSITION_STRETCH_VERTICAL = 12;
}
