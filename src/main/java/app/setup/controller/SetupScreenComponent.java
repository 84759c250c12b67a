package app.setup.controller;

import app.host.RenderLifecycle;

/**
 * Screen component for setup mode.
 */
public interface SetupScreenComponent extends RenderLifecycle {
}
