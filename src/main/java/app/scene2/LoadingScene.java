package app.scene2;

import android.os.SystemClock;

import ui.scene.Node;
import ui.scene.SceneNode;
import app.render.geometry.Geometry;
import app.render.gl.FrameBufferTexture;
import app.render.gl.Renderer;
import app.overlay.FlyPhotoController;

/**
 * Scene node holding the loading indicator and the photo constellation. While running, it
 * throttles the calling thread to about 25 ms per frame and advances both animations by the
 * elapsed time.
 */
public class LoadingScene extends SceneNode<Geometry, Renderer<Geometry>> implements Node {

  public LoadingIndicatorLayer loadingModel;
  public FlyPhotoController constellation;

  /**
   * Set by {@link #markPending(int)}; cleared once a frame for target id 2 or 3 has been drawn.
   */
  public boolean pendingTypeOne, pendingTypeTwo = false;

  /**
   * Creates the scene and adds both models as children.
   * @param loadingUIModel The loading indicator layer. Cannot be null.
   * @param photoConstellation The photo constellation. Cannot be null.
   * @throws IllegalArgumentException Any argument is null.
   */
  public LoadingScene(LoadingIndicatorLayer loadingUIModel, FlyPhotoController photoConstellation) {
    if (loadingUIModel == null) {
      throw new IllegalArgumentException("loadingUIModel cannot be null");
    }

    if (photoConstellation == null) {
      throw new IllegalArgumentException("photoConstellation cannot be null");
    }

    this.constellation = photoConstellation;
    // Children are added in this order: constellation first, then the indicator.
    children.add(constellation);

    loadingModel = loadingUIModel;
    children.add(loadingUIModel);
  }

  /**
   * -1 means no frame has been timed yet, and release() then measures from the current time.
   */
  public long lastFrameTime = -1;
  public boolean stopped = true;

  @Override
  public void draw(float[] pvMatrix, FrameBufferTexture texture) {
    super.draw(pvMatrix, texture);

    // Pending flags are cleared only after drawing, so each markPending yields one draw for that
    // target id.
    if (texture != null) {
      if (texture.targetId == 2 && pendingTypeOne) {
        pendingTypeOne = false;
      } else if (texture.targetId == 3 && pendingTypeTwo) {
        pendingTypeTwo = false;
      }
    }
  }

  /**
   * Sleeps 100 ms while stopped or unavailable; otherwise waits for the rest of the 25 ms frame
   * and advances both animations by the elapsed time.
   */
  @Override
  public void release() {
    // While stopped or missing a model, this polls every 100 ms and advances nothing.
    // lastFrameTime is left unchanged.
    if (isUnavailable() || stopped) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
        // Restores the interrupt flag so the caller can still see the interrupt.
        Thread.currentThread().interrupt();
      }
    } else {
      long ts = SystemClock.uptimeMillis();

      if (lastFrameTime < 0) lastFrameTime = ts;

      long spentTime = ts - lastFrameTime;

      // Clamping keeps sleepTime at 25 ms or less.
      if (spentTime < 0) spentTime = 0;

      // 40 FPS -> 25 ms, minus the time already spent
      long sleepTime = (long) (25f - spentTime);

      // Example: 10 ms spent gives a 15 ms sleep. 30 ms spent gives -5, so it sleeps 1 ms instead.
      try {
        if (sleepTime > 0) {
          Thread.sleep(sleepTime);
        } else {
          Thread.sleep(1);
        }
      } catch (InterruptedException ignored) {
        Thread.currentThread().interrupt();
      }

      long endFrameTime = SystemClock.uptimeMillis();

      // Measured from the previous frame's end, so this covers work, the sleep, and time spent
      // outside release().
      long elapsedFrameTime = endFrameTime - lastFrameTime;

      if (elapsedFrameTime < 0) elapsedFrameTime = 0;

      loadingModel.onTick(elapsedFrameTime);
      constellation.advance(elapsedFrameTime);

      // The next frame measures from here.
      lastFrameTime = endFrameTime;
    }
  }

  /**
   * Returns whether the constellation or the loading model is missing.
   */
  public boolean isUnavailable() {
    return constellation == null || loadingModel == null;
  }

  @Override
  public boolean acceptsTexture(FrameBufferTexture texture) {
    // A null texture always draws, target ids 2 and 3 draw only while pending, and target id 4 always
    // draws.
    if (texture == null) return true;

    if (texture.targetId == 2 && pendingTypeOne) return true;

    if (texture.targetId == 3 && pendingTypeTwo) return true;

    return texture.targetId == 4;
  }

  /**
   * Marks that the next frame for target id 2 (code 1) or 3 (code 2) has to be drawn.
   */
  public void markPending(int photoFragmentViewCode) {
    // Codes other than 1 and 2 are ignored.
    if (photoFragmentViewCode == 1) {
      pendingTypeOne = true;
    } else if (photoFragmentViewCode == 2) {
      pendingTypeTwo = true;
    }
  }
}
