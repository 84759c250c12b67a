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
     * @param isOuterPredefined whether the outer picture is a predefined one.
     * @param isInnerPredefined whether the inner picture is a predefined one.
     * @param fullscreen whether the one-image mode is requested.
     * @return new setup screen component.
     */
    SetupScreenComponent createComponent(SetupView setupView, int outerState, int innerState,
                                         boolean isOuterPredefined, boolean isInnerPredefined,
                                         boolean fullscreen);
}
