package app.host;

/**
 * Lifecycle events for the application.
 */
public interface RenderLifecycle {
  /**
   * Called by the host when the scene is to be set up.
   */
  void init();

  /**
   * Called by the host when paused.
   */
  void onPause();

  /**
   * Called by the host when resumed.
   */
  void onResume();

  /**
   * Called by the host when destroyed.
   */
  void onDestroy();
}
