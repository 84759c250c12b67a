package app.render.ui;

import ads.loader.Listener;
import app.gif.export.ExportPresenter;
import app.render.geometry.GridGeometry;
import app.render.gl.GridRenderer;
import app.util.MathUtils;
import render.textured.mesh.TexturedLayer;
import render.textured.mesh.TexturedMeshNode;
import ui.scene.Camera;
import ui.scene.SceneNode;

/**
 * Represents a slider UI widget.
 */
public class SliderWidget extends LayoutWidget<GridGeometry, GridRenderer> implements
                                                                             Widget {
  /**
   * The slider head scene object.
   */
  public final SceneNode<GridGeometry, GridRenderer> headSprite;
  /**
   * The slider line scene object.
   */
  public final SceneNode<GridGeometry, GridRenderer> lineSprite;
  /**
   * The line's end X coordinate.
   */
  public float endX;
  /**
   * The line's end Y coordinate.
   */
  public float endY;
  /**
   * The line's start X coordinate.
   */
  public float startX;
  /**
   * The line's start Y coordinate.
   */
  public float startY;
  /**
   * 1 while the head is dragged, else 0.
   */
  public int dragState = 0;
  /**
   * The inset from the right screen edge.
   */
  public int offsetX;
  /**
   * The inset from the bottom screen edge.
   */
  public int offsetY;
  /**
   * The inset from the left screen edge.
   */
  public int posX;
  /**
   * The inset from the top screen edge.
   */
  public int posY;
  public boolean sliderEnabled = true;
  /**
   * The shown slider value.
   */
  public float value = 0.5f;
  /**
   * The offset of the drag motion when the user taps on the slider head.
   */
  public float dragOffset;
  /**
   * The slider layout; 2 and 3 lay the slider out vertically, other values
   * horizontally.
   */
  public int orientation;
  /**
   * The "value changed" listener.
   */
  public Listener valueListener;
  /**
   * The UI graphics used as a reference during layout.
   */
  public TexturedMeshNode uiGraphics;

  /**
   * Initializes a new instance of the SliderWidget class.
   *
   * @param layer
   *     The render layer of the widget.
   * @param lineGraphics
   *     The graphics to use when rendering the slider line associated with the widget.
   * @param headGraphics
   *     The graphics to use when rendering the slider head associated with the widget.
   * @param lineGeometry
   *     The geometry to use when rendering the slider line associated with the widget.
   * @param headGeometry
   *     The geometry to use when rendering the slider head associated with the widget.
   */
  public SliderWidget(int layer, GridRenderer lineGraphics, GridRenderer headGraphics,
                      GridGeometry lineGeometry, GridGeometry headGeometry) {
    super(layer);
    if ( headGraphics == null ) {
      throw new IllegalArgumentException("headGraphics cannot be null.");
    }
    if ( headGeometry == null ) {
      throw new IllegalArgumentException("headGeometry cannot be null.");
    }
    if ( lineGraphics == null ) {
      throw new IllegalArgumentException("lineGraphics cannot be null.");
    }
    if ( lineGeometry == null ) {
      throw new IllegalArgumentException("lineGeometry cannot be null.");
    }
    // Both sprites start at zero scale, so nothing is drawn until setUiGraphics computes the line
    // and head sizes.
    lineSprite = new SceneNode<>();
    lineSprite.graphics = lineGraphics;
    lineSprite.setGeometry(lineGeometry);
    lineSprite.setScale(0, 0, 0);
    children.add(lineSprite);
    headSprite = new SceneNode<>();
    headSprite.graphics = headGraphics;
    headSprite.setGeometry(headGeometry);
    headSprite.setScale(0, 0, 0);
    children.add(headSprite);
  }

  /**
   * Sets the slider value.
   */
  public void setValue(float value) {
    this.value = MathUtils.clamp(value,0,1);
    // Moving the head here keeps its drawn position in step with the stored value.
    updateHeadPosition();
  }

  /**
   * Notifies valueListener only when the stored value actually changes, reading the old value
   * before setValue overwrites it. Returns whether a change happened.
   */
  public final boolean updateValue(float value) {
    float clampedValue = MathUtils.clamp(value,0,1);
    if ( this.value != clampedValue ) {
      float oldValue = this.value;
      setValue(clampedValue);
      if ( valueListener != null ) {
        ((ExportPresenter)valueListener).onValueChanged(this, oldValue, clampedValue);
      }
      return true;
    }
    return false;
  }

  /**
   * Gets the line's height.
   *
   * @return The line's height.
   */
  public int getLineHeight() {
    return lineSprite.graphics.getHeight();
  }

  /**
   * Updates the head position based on the value and the line start/end
   * coordinates.
   */
  public final void updateHeadPosition() {
    // Vertical layouts (2, 3) map value 0 to endY and 1 to startY at the line's horizontal centre.
    // Others map 0 to startX and 1 to endX, e.g. start 0, end 4, value 0.25 gives x 1. The head
    // sits at z -1 like the line.
    if (orientation == 2 || orientation == 3) {
      headSprite.setPosition((startX + endX) / 2f, endY + ((startY - endY) * value), -1);
    } else {
      headSprite.setPosition(startX + ((endX - startX) * value), (endY + startY) / 2f, -1);
    }
  }

  /**
   * Sets whether the widget, its line and its head are visible.
   *
   * @param visible
   *     The visibility to set.
   */
  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
    headSprite.setVisible(visible);
    lineSprite.setVisible(visible);
  }

  /**
   * Sets the widget position insets.
   *
   * @param posX
   *     The offset to take into account on the x axis to define the widget position.
   * @param offsetX
   *     The offset to take into account on the x axis to calculate the maximum widget
   *     size.
   * @param posY
   *     The offset to take into account on the y axis to define the widget position.
   * @param offsetY
   *     The offset to take into account on the y axis to calculate the maximum widget
   *     size.
   */
  public void setInsets(int posX, int offsetX, int posY, int offsetY) {
    // Re-layout happens only when an inset changes. If no graphics are stored yet, setUiGraphics
    // returns early and the insets take effect on its first non-null call.
    if ( posX != this.posX || offsetX != this.offsetX || posY != this.posY ||
         offsetY != this.offsetY ) {
      this.posX = posX;
      this.offsetX = offsetX;
      this.posY = posY;
      this.offsetY = offsetY;
      setUiGraphics(uiGraphics);
    }
  }

  /**
   * Requires uiGraphics to be set, otherwise the call throws NullPointerException. The result is
   * left in worldPoint, replacing the last layout values, and uses depth 0.5 rather than the 0.1
   * used for the slider.
   */
  public final void mapToWorld(float x, float y) {
    ((TexturedLayer)uiGraphics).unproject(x,y,0.5f,worldPoint);
  }

  /**
   * Sets the UI graphics to use when computing the layout.
   *
   * @param uiGraphics
   *     The UI graphic model to use when computing the layout;
   */
  public void setUiGraphics(TexturedMeshNode uiGraphics) {
    // A null argument keeps the previous graphics and layout.
    if ( uiGraphics == null ) {
      return;
    }
    this.uiGraphics = uiGraphics;
    Camera vpParameters = this.uiGraphics.projectionParameters;
    // Without projection parameters the graphics are stored, but start, end and both sprites keep
    // their previous values.
    if ( vpParameters != null ) {
      // start
      if ( orientation == 1 || orientation == 2 ) {
        screenPosition[0] = posX;
        screenPosition[1] = posY;
      } else if ( orientation == 4 ) {
        screenPosition[0] = posX;
        screenPosition[1] = vpParameters.height - offsetY - getLineHeight();
      } else {
        screenPosition[0] = vpParameters.width - offsetX - getLineHeight();
        screenPosition[1] = posY;
      }
      ((TexturedLayer)this.uiGraphics)
          .unproject(screenPosition[0], screenPosition[1], 0.1f, worldPoint);
      // Start corner in screen pixels: orientations 1 and 2 use the top-left insets, 4 the left
      // inset one line height above the bottom inset, and the rest one line height left of the
      // right inset.
      startX = worldPoint[0];
      startY = worldPoint[1];
      // end
      if ( orientation == 2 ) {
        screenPosition[0] = getLineHeight() + posX;
        screenPosition[1] = vpParameters.height - offsetY;
      } else if ( orientation == 1 ) {
        screenPosition[0] = vpParameters.width - offsetX;
        screenPosition[1] = getLineHeight() + posY;
      } else {
        screenPosition[0] = vpParameters.width - offsetX;
        screenPosition[1] = vpParameters.height - offsetY;
      }
      ((TexturedLayer)this.uiGraphics)
          .unproject(screenPosition[0], screenPosition[1], 0.1f, worldPoint);
      // End corner: 2 gives a strip one line height wide down to the bottom inset, 1 a strip one
      // line height tall across to the right inset, and others the bottom-right inset corner.
      endX = worldPoint[0];
      endY = worldPoint[1];
      // line position and scale
      lineSprite.setPosition((startX + endX) / 2f, (endY + startY) / 2f, -1);
      // The line is centred between start and end and scaled to their distance on each axis.
      lineSprite.setScale(endX - startX, startY - endY, 1);
      // Vertical layouts turn the line, and below it the head, 90 degrees about z.
      if ( orientation == 2 || orientation == 3 ) {
        lineSprite.finalRotation[0] = 0;
        lineSprite.finalRotation[1] = 0;
        lineSprite.finalRotation[2] = 90;
      } else {
        lineSprite.finalRotation[0] = 0;
        lineSprite.finalRotation[1] = 0;
        lineSprite.finalRotation[2] = 0;
      }
      // head scale and rotation
      TexturedMeshNode g = this.uiGraphics;
      Camera viewProjection = g.projectionParameters;
      if ( g != null && viewProjection != null ) {
        // The head keeps its texture's pixel size: unprojecting screen (0,0) and (w,h) at the
        // line's depth gives that size in world units.
        int w = headSprite.graphics.getWidth();
        int h = headSprite.graphics.getHeight();
        // topleft
        screenPosition[0] = 0;
        screenPosition[1] = 0;
        ((TexturedLayer)g).unproject(screenPosition[0], screenPosition[1], 0.1f, worldPoint);
        float minX = worldPoint[0];
        float maxY = worldPoint[1];
        // bottomright
        screenPosition[0] = w;
        screenPosition[1] = h;
        ((TexturedLayer)g).unproject(screenPosition[0], screenPosition[1], 0.1f, worldPoint);
        float maxX = worldPoint[0];
        float minY = worldPoint[1];
        headSprite.setScale(maxX - minX, maxY - minY, 1);
        if ( orientation == 2 || orientation == 3 ) {
          headSprite.setRotation(0, 0, 90);
        } else {
          headSprite.setRotation(0, 0, 0);
        }
        // positioning
        updateHeadPosition();
      }
    }
  }

  /**
   * Gets the progress at the taped point.
   *
   * @param x
   *     The point x coordinate.
   * @param y
   *     The point y coordinate.
   *
   * @return The progress value.
   */
  public final float getProgressAt(float x, float y) {
    // Inverse of updateHeadPosition with the grab offset removed, e.g. start 0, end 2, x 1.5,
    // dragOffset 0.5 gives 0.5. The result is not limited to 0..1. With start equal to end, the
    // float division yields NaN or infinity.
    float progress;
    if ( orientation == 2 || orientation == 3 ) {
      float position = y - dragOffset;
      progress = (position - endY) / (startY - endY);
    } else {
      float position = x - dragOffset;
      progress = (position - startX) / (endX - startX);
    }
    return progress;
  }

  @Override
  public int getHeight() {
    return 0;
  }

  @Override
  public int getWidth() {
    return 0;
  }
}
