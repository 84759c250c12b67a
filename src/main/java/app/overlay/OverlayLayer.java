package app.overlay;

import ui.scene.Node;

/**
 * Scene node interface for overlay layers.
 */
public interface OverlayLayer extends Node {
  /**
   * Listener with a single change callback.
   */
  interface Callback {
    /**
     * Single callback with no arguments, so receivers must read any changed state themselves.
     */
    void onChanged();
  }
}
