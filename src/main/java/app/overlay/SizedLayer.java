package app.overlay;

import ui.scene.SceneNode;
import app.render.geometry.GridGeometry;
import app.render.gl.FrameBufferTexture;
import app.gl.texture.draw.AlphaBlendDrawer;

/**
 * Overlay layer that is drawn only for target id 4 and exposes its scale as width and height.
 */
public class SizedLayer extends SceneNode<GridGeometry, AlphaBlendDrawer> {

  public float alpha = 1f;

  @Override
  public boolean acceptsTexture(FrameBufferTexture texture) {
    // A null texture is never accepted, so this layer needs target id 4 exactly.
    return texture != null && texture.targetId == 4;
  }

  /**
   * Height and width come straight from the node's y and x scale.
   */
  public float getHeight() {
    return scale[1];
  }

  public float getWidth() {
    return scale[0];
  }
}
