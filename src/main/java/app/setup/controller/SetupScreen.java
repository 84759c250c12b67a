package app.setup.controller;

/**
 * Factory of setup screen components.
 */
public interface SetupScreen {

    /**
     * Creates the component presenting the setup screen in the given view.
     *
     * @param setupView view the component presents, cannot be null.
     * @param outerState saved state of the outer picture.
     * @param innerState saved state of the inner picture.
     * @param outerOverlayHidden whether the outer picture is a predefined one.
     * @param innerOverlayHidden whether the inner picture is a predefined one.
     * @param fullscreen whether the one-image mode is requested.
     * @return new setup screen component.
     */
    SetupScreenComponent createComponent(SetupView setupView, int outerState, int innerState,
                                         boolean outerOverlayHidden, boolean innerOverlayHidden,
                                         boolean fullscreen);
}
