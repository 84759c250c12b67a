package app.overlay;

import ui.scene.SceneNode;
import app.render.gl.FrameBufferTexture;
import app.render.gl.Renderer;
import app.render.batch.PointGeometry;

/**
 * Overlay layer that is drawn only for the target id given as its index.
 */
public class IndexedLayer extends SceneNode<PointGeometry, Renderer<PointGeometry>> {
  /**
   * The target id this layer draws for, fixed at construction.
   */
  public final int index;

  public float alpha = 1f;

  public IndexedLayer(int index) {
    this.index = index;
  }

  @Override
  public boolean acceptsTexture(FrameBufferTexture texture) {
    // A null texture never matches, whatever the index.
    return texture != null && texture.targetId == index;
  }
}
