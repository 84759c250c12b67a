package app.render.ui;

import app.render.geometry.GridGeometry;
import app.render.gl.GridRenderer;
import app.util.MathUtils;

/**
 * Represents a UI widget that can rotate in fixed steps as time elapses.
 */
public class TimedWidget extends LayoutWidget<GridGeometry, GridRenderer> {
  /**
   * Indicates whether the widget rotates in fixed steps instead of using the base
   * orientation animation.
   */
  public final boolean customTiming;
  /**
   * Indicates whether the stepped rotation is running.
   */
  public boolean timerRunning = false;
  /**
   * The rotation step in degrees.
   */
  public float threshold = 30;
  /**
   * The time elapsed since the last step, in milliseconds.
   */
  public long elapsed = 0L;

  /**
   * Initializes a new instance of the TimedWidget class.
   *
   * @param layer
   *     The render layer of the widget.
   * @param customTiming
   *     Indicates whether the widget rotates in fixed steps.
   */
  public TimedWidget(int layer, boolean customTiming) {
    super(layer);
    this.customTiming = customTiming;
    // Zero scale keeps the widget invisible until a layout sets its scale.
    setScale(0, 0, 0);
  }

  @Override
  public boolean advance(long timeElapsed) {
    if ( customTiming ) {
      if ( timeElapsed < 0 ) {
        throw new IllegalArgumentException("timeElapsed cannot be lower than zero");
      }
      // Time accumulates only while visible and running. A step fires once the accumulated angle
      // reaches threshold, which at 250 degrees per second and 30 degrees is every 120 ms. Each
      // step turns z back by threshold and resets the count, discarding any excess time, and
      // returns true only on that frame.
      if ( visible && timerRunning ) {
        this.elapsed += timeElapsed;
        float elapsedSeconds = this.elapsed / 1000f;
        float angleDelta = elapsedSeconds * rotationSpeed[2];
        if ( angleDelta >= threshold ) {
          // rotate by one step
          rotation[2] = MathUtils.normalizeAngle(rotation[2] - threshold);
          // Timer restart
          this.elapsed = 0;
          return true;
        }
      }
    } else {
      // Without custom timing, the base orientation animation is used.
      return super.advance(timeElapsed);
    }
    return false;
  }

  @Override
  public int getHeight() {
    return graphics.getHeight();
  }

  @Override
  public int getWidth() {
    return graphics.getWidth();
  }
}
