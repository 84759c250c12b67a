/*
 * Scene node that accepts a texture only when it is non-null and its targetId equals 4, carrying a
 * bounds rectangle and a two-element mix coefficient array.
 */
package app.overlay;

import ui.scene.SceneNode;
import app.render.gl.FrameBufferTexture;
import app.render.batch.ColoredSpriteBatch;
import app.gl.texture.draw.MixedTextureDrawer;

import com.evdenor.corelibrary.common.Rectangle;

/**
 * Overlay layer that is drawn only for target id 4.
 */
public class DirectionLayer extends SceneNode<ColoredSpriteBatch, MixedTextureDrawer> {
  public final Rectangle bounds = new Rectangle();

  public float[] mixCoefs = new float[] { 1f, 0f };

  @Override
  public boolean acceptsTexture(FrameBufferTexture texture) {
    // The null check comes first, so a missing texture is rejected before targetId is read.
    return texture != null && texture.targetId == 4;
  }
}
