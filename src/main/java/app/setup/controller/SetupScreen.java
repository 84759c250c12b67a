package app.setup.controller;

/**
 * Factory of setup screen components.
 */
public interface SetupScreen {
}
