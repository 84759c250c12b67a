package app.scene2;

import android.util.SparseArray;

import app.device.DeviceInfo;
import ui.scene.Camera;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;
import app.render.ui.InteractiveScene;
import app.render.ui.LayoutDescriptor;
import render.textured.mesh.TexturedMeshNode;
import app.render.HueWheelControl;

/**
 * Loading indicator UI element.
 */
public class LoadingIndicatorLayer extends InteractiveScene<TexturedMeshNode> implements LoadingLayer {


  /**
   * Creates a loading indicator layer with specified loadingIndicator as an image.
   * @param deviceInfo The device information provider.
   * @param renderer The renderer used to render this UI.
   * @param loadingIndicator The indicator image. Cannot be null, its id has to be 1.
   * @throws IllegalArgumentException loadingIndicator is null, or its id is invalid.
   */
  public LoadingIndicatorLayer(DeviceInfo deviceInfo, Renderer<Geometry> renderer, HueWheelControl loadingIndicator) {
    super(deviceInfo, renderer, false);

    if (loadingIndicator == null) {
      throw new IllegalArgumentException(
          "loadingIndicator cannot be null."
      );
    }

    // Id 1 is required because styles holds a layout only for element 1.
    if (loadingIndicator.layer != 1) {
      throw new IllegalArgumentException(
          "loadingIndicator has invalid identifier."
      );
    }

    // Registered only after both checks pass, so an invalid indicator is never added.
    addImage(loadingIndicator);
  }

  /**
   * Returns the layout of the given element.
   */
  @Override
  public LayoutDescriptor resolveElement(int element, Camera camera) {
    // SparseArray.get returns null for any element without an entry, which here means anything but
    // 1.
    return styles.get(element);
  }

  /**
   * Keyed by element id, and the key must match the indicator's id.
   */
  public SparseArray<LayoutDescriptor> styles = new SparseArray<LayoutDescriptor>() {{
    put(1, new LayoutDescriptor(2, 8, 0f, 0f, true, true));
  }};
}
