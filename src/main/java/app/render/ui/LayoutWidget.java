package app.render.ui;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;
import app.util.MathUtils;
import java.util.Locale;
import render.textured.mesh.TexturedLayer;
import render.textured.mesh.TexturedMeshNode;
import ui.scene.Camera;
import ui.scene.SceneNode;

/**
 * Allows to rotate, translate and scale an UI widget based on its position, size and the
 * provided model and projection matrix.
 *
 * @param <TGeometry>
 *     The type of geometry to use to respresent the scene object.
 * @param <TGraphics>
 *     the type of graphics to use when rendering the scene object.
 */
public abstract class LayoutWidget<TGeometry extends Geometry,
    TGraphics extends Renderer<TGeometry>>
    extends SceneNode<TGeometry, TGraphics> implements SizedNode {
  /**
   * Indicates whether the widget is currently moving to its correct orientation.
   */
  public boolean isAnimating = false;
  /**
   * The render layer of the widget.
   */
  public final int layer;
  /**
   * The target orientation (Roll, Pitch and Yaw) the widget is animated towards.
   */
  public float[] targetRotation = new float[3];
  /**
   * The widget rotation speed (degrees per second).
   */
  public float[] rotationSpeed = new float[] { 250, 250, 250 };
  /**
   * Indicates whether the LayoutWidget layout computations will take into account
   * scale changes.
   */
  public boolean scaleEnabled = true;
  /**
   * Indicates whether the LayoutWidget layout computations will take into account
   * position changes.
   */
  public boolean translateEnabled = true;
  /**
   * Indicates whether the LayoutWidget layout computations will take into account
   * rotation changes.
   */
  public boolean rotateEnabled = true;
  // internal fields
  public final float[] worldPoint = new float[4];
  /**
   * Scratch buffers shared by every layout call, so each call overwrites the previous results. The
   * float arrays receive unproject output, and only indices 0 to 2 are read here.
   */
  public final int[] screenPosition = new int[2];
  public final float[] cornerWorldPoint = new float[4];
  public final int[] screenSize = new int[2];
  /**
   * Depth handed to unproject in applyLayout.
   */
  public float depthOffset = 0.001f;

  /**
   * Initializes a new instance of the LayoutWidget class.
   *
   * @param layer
   *     The render layer of the widget.
   */
  public LayoutWidget(int layer) {
    this.layer = layer;
  }

  /**
   * Turns one axis toward targetRotation by rotationSpeed times the elapsed seconds, going the shorter
   * way round. A gap of 20 degrees (340 the other way) turns forward, and at 250 degrees per
   * second a 16 ms frame moves 4 degrees. Snaps to the target and returns true once the remaining
   * gap fits in one step.
   */
  public final boolean advanceAxis(int axis, long timeElapsed) {
    float elapsed = timeElapsed / 1000f;
    float angleDelta = elapsed * rotationSpeed[axis];
    float angle = MathUtils.normalizeAngle(rotation[axis]);
    float target = MathUtils.normalizeAngle(targetRotation[axis]);
    float diff = MathUtils.normalizeAngle(target - angle);
    float invDiff = 360f - diff;
    if ( diff < invDiff ) {
      if ( diff <= angleDelta ) {
        rotation[axis] = target;
        return true;
      }
      rotation[axis] = angle + angleDelta;
    } else {
      if ( invDiff <= angleDelta ) {
        rotation[axis] = target;
        return true;
      }
      rotation[axis] = angle - angleDelta;
    }
    return false;
  }

  /**
   * Returns true on every frame while animating, including the frame that finishes. Negative time
   * is rejected.
   */
  public boolean advance(long timeElapsed) {
    if ( timeElapsed < 0 ) {
      throw new IllegalArgumentException("timeElapsed cannot be lower than zero");
    }
    if ( !isAnimating ) {
      return false;
    }
    // Because && short-circuits, axis 1 moves only once axis 0 reports its target, and axis 2 only
    // once axis 1 does. The animation ends on the frame all three return true.
    if ( advanceAxis(0, timeElapsed) && advanceAxis(1, timeElapsed) &&
         advanceAxis(2, timeElapsed) ) {
      isAnimating = false;
    }
    return true;
  }

  /**
   * Computes the size and position of the widget using the provided layout descriptor
   * and
   * UI model so that it correctly appears on top of the provided UI model.
   *
   * @param layoutDescriptor
   *     Describes the desired size and position of the widget inside the screen
   *     space.
   * @param uiGraphics
   *     The UI model to take as a reference for the layout.
   * @param orientation
   *     The desired orientation of the widget.<br /> Valid values include 0, 90,
   *     180, and 270.
   * @param deviceInfo
   *     The device information provider to use when resolving layout dimensioning
   *     constraints.
   * @param widgetScreenPosition
   *     The computed position of the widget on the screen.
   * @param widgetScreenSize
   *     The computed size of the widget on the screen.
   */
  public void computeLayout(LayoutDescriptor layoutDescriptor, TexturedMeshNode uiGraphics,
                            int orientation, DeviceInfo deviceInfo,
                            int[] widgetScreenPosition, int[] widgetScreenSize) {
    // Same sizing and positioning as applyLayout, but it writes only into the caller's arrays and
    // leaves the widget untouched.
    if ( layoutDescriptor == null ) {
      throw new IllegalArgumentException("layoutDescriptor cannot be null.");
    }
    if ( uiGraphics == null ) {
      throw new IllegalArgumentException("uiGraphics cannot be null.");
    }
    if ( orientation != 0 && orientation != 90 && orientation != 180 &&
         orientation != 270 ) {
      throw new IllegalArgumentException(String
          .format(Locale.US, "orientation value '%d' is not valid.", orientation));
    }
    if ( deviceInfo == null ) {
      throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
    }
    if ( widgetScreenSize == null ) {
      throw new IllegalArgumentException("expectedScreenDimension cannot be null.");
    }
    if ( widgetScreenSize.length < 2 ) {
      throw new IllegalArgumentException(
          "expectedScreenDimension length cannot be lower than 2.");
    }
    if ( widgetScreenPosition == null ) {
      throw new IllegalArgumentException("expectedScreenPosition cannot be null.");
    }
    if ( widgetScreenPosition.length < 2 ) {
      throw new IllegalArgumentException("expectedScreenPosition length cannot be " +
                                         "lower than 2.");
    }
    // local variables
    Camera vpParameters = uiGraphics.projectionParameters;
    if ( vpParameters == null ) {
      throw new IllegalStateException("viewProjectionParameters are not available.");
    }
    float modelWidth = layoutDescriptor.width;
    float modelHeight = layoutDescriptor.height;
    // Auto sizes are density-independent values, so 16 at density 2.0 becomes 32 pixels.
    if ( layoutDescriptor.autoWidth ) {
      modelWidth = modelWidth * ((AbstractDeviceInfo)deviceInfo).displayMetrics.density;
    }
    if ( layoutDescriptor.autoHeight ) {
      modelHeight = modelHeight * ((AbstractDeviceInfo)deviceInfo).displayMetrics.density;
    }
    // compute and apply layout
    computeSize(orientation, layoutDescriptor.horizontalPosition,
        layoutDescriptor.verticalPosition, modelWidth, modelHeight,
        vpParameters, widgetScreenSize);
    computePosition(widgetScreenPosition, widgetScreenSize[0], widgetScreenSize[1],
        modelWidth, modelHeight, layoutDescriptor.horizontalPosition,
        layoutDescriptor.verticalPosition, vpParameters);
  }

  /**
   * Positions, scales and rotates the widget on the model axis so that it correctly
   * appears on top of the provided UI model.
   *
   * @param layoutDescriptor
   *     Describes the desired size and position of the widget inside the screen
   *     space.
   * @param uiGraphics
   *     The UI model to take as a reference for the layout.
   * @param orientation
   *     The desired orientation of the widget.<br /> Valid values include 0, 90,
   *     180, and 270.
   * @param immediate
   *     If true, the widget will be orientated immediately. Otherwise, the
   *     orientation change will be animated (rotation around model's depth axis
   *     only).
   * @param deviceInfoProvider
   *     The device information provider to be used to resolve auto-dp-based
   *     constraints.
   */
  public void applyLayout(LayoutDescriptor layoutDescriptor, TexturedMeshNode uiGraphics,
                          int orientation, boolean immediate, DeviceInfo deviceInfoProvider) {
    if ( layoutDescriptor == null ) {
      throw new IllegalArgumentException("layoutDescriptor cannot be null.");
    }
    if ( uiGraphics == null ) {
      throw new IllegalArgumentException("uiGraphics cannot be null.");
    }
    if ( orientation != 0 && orientation != 90 && orientation != 180 &&
         orientation != 270 ) {
      throw new IllegalArgumentException(String
          .format(Locale.US, "orientation value '%d' is not valid.", orientation));
    }
    if ( deviceInfoProvider == null ) {
      throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
    }
    // local variables
    float modelWidth;
    float modelHeight;
    float actualWidth;
    float actualHeight;
    Camera vpParameters = uiGraphics.projectionParameters;
    if ( vpParameters == null ) {
      throw new IllegalStateException("viewProjectionParameters are not available.");
    }
    modelWidth = layoutDescriptor.width;
    modelHeight = layoutDescriptor.height;
    if ( layoutDescriptor.autoWidth ) {
      modelWidth *= ((AbstractDeviceInfo)deviceInfoProvider).displayMetrics.density;
    }
    if ( layoutDescriptor.autoHeight ) {
      modelHeight *= ((AbstractDeviceInfo)deviceInfoProvider).displayMetrics.density;
    }
    // At 90 and 270 degrees the widget is turned a quarter turn about z, so its screen width is
    // its model height.
    boolean swap = (orientation == 90 || orientation == 270);
    // compute and apply layout
    this.computeSize(orientation, layoutDescriptor.horizontalPosition,
        layoutDescriptor.verticalPosition, modelWidth, modelHeight, vpParameters,
        this.screenSize);
    this.computePosition(this.screenPosition, this.screenSize[0], this.screenSize[1],
        modelWidth, modelHeight, layoutDescriptor.horizontalPosition,
        layoutDescriptor.verticalPosition, vpParameters);
    ((TexturedLayer)uiGraphics)
        .unproject(this.screenPosition[0], this.screenPosition[1], this.depthOffset,
            this.worldPoint);
    ((TexturedLayer)uiGraphics)
        .unproject(this.screenPosition[0] - this.screenSize[0] / 2,
            this.screenPosition[1] - this.screenSize[1] / 2, this.depthOffset,
            this.cornerWorldPoint);
    // Unprojecting the centre and the top-left corner (centre minus integer half size) gives half
    // the world size, and doubling restores the full size. Abs keeps both sizes positive whichever
    // way the world axes point.
    actualWidth = Math.abs(this.worldPoint[0] - this.cornerWorldPoint[0]);
    actualHeight = Math.abs(this.worldPoint[1] - this.cornerWorldPoint[1]);
    actualWidth *= 2;
    actualHeight *= 2;
    if ( this.translateEnabled ) {
      setPosition(this.worldPoint[0], this.worldPoint[1], this.worldPoint[2]);
    }
    if ( this.rotateEnabled ) {
      // Immediate sets the final angle and stops any running animation. Otherwise only the z
      // target is stored, and advance turns the widget over later frames.
      if ( immediate ) {
        isAnimating = false;
        setRotation(0, 0, orientation);
      } else {
        isAnimating = true;
        targetRotation[0] = 0;
        targetRotation[1] = 0;
        targetRotation[2] = orientation;
      }
    }
    if ( this.scaleEnabled ) {
      if ( swap ) {
        // Scale applies on model axes before the z rotation, so width and height are swapped back
        // for quarter turns.
        setScale(actualHeight, actualWidth, 1);
      } else {
        setScale(actualWidth, actualHeight, 1);
      }
    }
  }

  /**
   * Computes the widget size on the screen.
   *
   * @param orientation
   *     The desired orientation of the widget.
   * @param horizontalPosition
   *     The horizontal position of the widget.
   * @param verticalPosition
   *     The vertical position of the widget.
   * @param expectedWidth
   *     The horizontal layout value of the widget, in pixels.
   * @param expectedHeight
   *     The vertical layout value of the widget, in pixels.
   * @param vpParameters
   *     The viewport parameters used to calculate the correct size to use
   *     for this widget.
   * @param dimensions
   *     The dimensions (output).
   */
  public final void computeSize(int orientation, int horizontalPosition,
                           int verticalPosition, float expectedWidth, float expectedHeight,
                           Camera vpParameters, int[] dimensions) {
    // values
    int width = 0;
    int height = 0;
    // A quarter-turned widget occupies its height horizontally on screen.
    if ( orientation == 90 || orientation == 270 ) {
      width = this.getHeight();
      height = this.getWidth();
    } else {
      width = this.getWidth();
      height = this.getHeight();
    }
    // fill the screen along the requested axes, keeping the aspect ratio for 5 and 11
    if ( horizontalPosition == LayoutDescriptor.POSITION_FILL_HORIZONTAL ||
         horizontalPosition == LayoutDescriptor.POSITION_STRETCH_HORIZONTAL ) {
      // Values 5 and 6 fill the viewport width minus the margin on both sides, e.g. 1080 - 2 x 40
      // = 1000. A negative result becomes 0.
      int fillWidth = vpParameters.width - Math.round(expectedWidth) * 2;
      if ( fillWidth < 0 ) {
        fillWidth = 0;
      }
      // Vertical fill (11, 12) also takes the height from the viewport. Otherwise 5 rescales the
      // height to keep the aspect ratio, so 200 x 100 filled to 1000 wide becomes 500 tall. The
      // width > 0 check avoids dividing by zero.
      if ( verticalPosition == LayoutDescriptor.POSITION_FILL_VERTICAL ||
           verticalPosition == LayoutDescriptor.POSITION_STRETCH_VERTICAL ) {
        height = vpParameters.height - Math.round(expectedHeight) * 2;
        if ( height < 0 ) {
          height = 0;
        }
      } else if ( horizontalPosition == LayoutDescriptor.POSITION_FILL_HORIZONTAL && width > 0 ) {
        height = Math.round((float)height / width * fillWidth);
      }
      width = fillWidth;
    } else if ( verticalPosition == LayoutDescriptor.POSITION_FILL_VERTICAL ||
                verticalPosition == LayoutDescriptor.POSITION_STRETCH_VERTICAL ) {
      // Vertical-only fill mirrors this: 11 scales width to keep the aspect ratio, while 12 leaves
      // it unchanged.
      int fillHeight = vpParameters.height - Math.round(expectedHeight) * 2;
      if ( fillHeight < 0 ) {
        fillHeight = 0;
      }
      if ( verticalPosition == LayoutDescriptor.POSITION_FILL_VERTICAL && height > 0 ) {
        width = Math.round((float)width / height * fillHeight);
      }
      height = fillHeight;
    }
    dimensions[0] = width;
    dimensions[1] = height;
  }

  /**
   * Computes the widget screen position.
   *
   * @param position
   *     The output position.
   * @param width
   *     Widget width.
   * @param height
   *     Widget height.
   * @param modelWidth
   *     Horizontal distance of the model measured in pixels.
   * @param modelHeight
   *     Vertical distance of the model measured in pixels.
   * @param horizontalPosition
   *     The horizontal position value
   * @param verticalPosition
   *     The vertical position value
   * @param vpParameters
   *     The viewport parameters used to calculate the position.
   */
  public static void computePosition(int[] position, int width, int height,
                                      float modelWidth, float modelHeight,
                                      int horizontalPosition, int verticalPosition,
                                      Camera vpParameters) {
    // PRECONDITION
    if ( position == null ) {
      throw new IllegalArgumentException("screenPosition cannot be null.");
    }
    if ( position.length < 2 ) {
      throw new IllegalArgumentException(
          "screenPosition length cannot be lower than 2.");
    }
    if ( vpParameters == null ) {
      throw new IllegalArgumentException("viewProjectionParameters cannot be null.");
    }
    // horizontal position
    switch ( horizontalPosition ) {
    // The output is the widget centre in screen pixels, so width and height enter only as halves.
    case LayoutDescriptor.POSITION_LEFT:
      position[0] = width / 2 + Math.round(modelWidth);
      break;
    case LayoutDescriptor.POSITION_RIGHT:
      // The -1 lands the right edge on the last pixel index, e.g. viewport 1080, margin 20, width
      // 100 gives 1009.
      position[0] = vpParameters.width - Math.round(modelWidth) - width / 2 - 1;
      break;
    case LayoutDescriptor.POSITION_CENTER_HORIZONTAL:
      position[0] = vpParameters.width / 2 + Math.round(modelWidth);
      break;
    case LayoutDescriptor.POSITION_RELATIVE_HORIZONTAL:
      // Relative positions treat modelWidth as a fraction, so 0.25 of 1080 gives 270.
      position[0] = Math.round(modelWidth * vpParameters.width);
      break;
    case LayoutDescriptor.POSITION_FILL_HORIZONTAL:
    case LayoutDescriptor.POSITION_STRETCH_HORIZONTAL:
      // Fill and stretch widgets are centred, and computeSize sets their size.
      position[0] = vpParameters.width / 2;
      break;
    default:
      throw new IllegalArgumentException("horizontalPosition identifier is not valid.");
    }
    // vertical position
    switch ( verticalPosition ) {
    case LayoutDescriptor.POSITION_TOP:
      position[1] = height / 2 + Math.round(modelHeight);
      break;
    case LayoutDescriptor.POSITION_BOTTOM:
      position[1] = vpParameters.height - Math.round(modelHeight) - height / 2 - 1;
      break;
    case LayoutDescriptor.POSITION_CENTER_VERTICAL:
      position[1] = vpParameters.height / 2 + Math.round(modelHeight);
      break;
    case LayoutDescriptor.POSITION_RELATIVE_VERTICAL:
      position[1] = Math.round(modelHeight * vpParameters.height);
      break;
    case LayoutDescriptor.POSITION_FILL_VERTICAL:
    case LayoutDescriptor.POSITION_STRETCH_VERTICAL:
      position[1] = vpParameters.height / 2;
      break;
    default:
      throw new IllegalArgumentException("verticalPosition identifier is not valid.");
    }
  }
}
