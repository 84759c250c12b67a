package app.host;

import render.surface.SceneView;

/**
 * An activity with a scene view.
 */
public interface GlActivity extends ActivityHost {
  /**
   * Presenters use this view for render requests, listeners, setup and pause/resume.
   */
  SceneView getSceneView();
}
