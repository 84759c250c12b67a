package app.overlay;

import ui.scene.Camera;
import ui.scene.SceneNode;
import app.render.gl.FrameBufferTexture;
import app.render.batch.TexturedSpriteBatch;
import app.gl.texture.draw.SimpleTextureDrawer;

/**
 * Overlay layer that is drawn when there is no texture or for target id 5.
 */
public class OffsetLayer extends SceneNode<TexturedSpriteBatch, SimpleTextureDrawer> {
  /**
   * 0.5 leaves the layer centred, and the shift grows linearly with the distance from 0.5.
   */
  public float offset = 0.5f;
  public boolean centered;

  @Override
  public boolean acceptsTexture(FrameBufferTexture texture) {
    return texture == null || texture.targetId == 5;
  }

  /**
   * Sets the scale and position of this layer from the offset parameter.
   * @throws IllegalStateException If the camera of the drawer is not available yet.
   */
  public void applyOffset() {
    Camera camera = graphics.projectionParameters;

    if (camera == null) {
      throw new IllegalStateException("unable to apply offset, when view/proj params not available!");
    }

    // Example: camera width 2 and offset 1 give extra width 0.5 and position -0.25. Offset 0 gives
    // +0.25, and offset 0.5 gives 0.
    if (!centered) {
      // zooms in by 25%
      setScale(1.25f, 1.25f, 1f);
      // horizontal extent of the camera
      float width = camera.right - camera.left;
      // shifts horizontally within the extra width gained by the zoom
      setPosition(-((offset - .5f) * ((width * 1.25f) - width)), 0, 0);
    } else {
      // Centred mode resets both scale and position, so an earlier offset does not linger.
      setScale(1, 1, 1);
      setPosition(0, 0, 0);
    }
  }
}
