/*
 * Builds a SetupScreen whose createComponent produces a SetupController. createScreen captures the
 * eight shared dependencies in an anonymous class. Each later createComponent call combines them
 * with the given view, the two initial picture states and the three flags to build a new
 * controller.
 */
package app.setup.controller;

import androidx.annotation.NonNull;

import app.device.DeviceInfo;
import app.dialog.DialogFactory;
import app.dialog.ToastNotifier;
import app.log.Logger;
import app.ads.di.AdPresenter;
import app.analytics.AnalyticsTracker;
import app.photo.description.ImageSource;
import app.setup.ui.layout.SetupSettings;

/**
 * Factory for screen objects to prepare the game to display setup screen.
 */
public class SetupScreenFactory {

    public SetupScreen createScreen(@NonNull final AdPresenter adPresenter,
                            @NonNull final Logger logger,
                            @NonNull final SetupSettings setupSettings,
                            @NonNull final DeviceInfo deviceInfo,
                            @NonNull final ToastNotifier toastNotifier,
                            @NonNull final ImageSource imageSource,
                            @NonNull final AnalyticsTracker analyticsTracker,
                            @NonNull final DialogFactory dialogFactory) {

        // createScreen validates none of its arguments. Only setupView is checked, and that check
        // happens later, on each createComponent call.
        return new SetupScreen() {

            @NonNull
            public SetupScreenComponent createComponent(@NonNull final SetupView setupView,
                                                       int outerInitialState,
                                                       int innerInitialState,
                                                       boolean isOuterPredefined,
                                                       boolean isInnerPredefined,
                                                       boolean fullscreenRequested) {
                // Checked on every call, so a null view fails here rather than inside
                // SetupController.
                if (setupView == null) {
                    throw new IllegalArgumentException("activity cannot be null");
                }
                // The argument order differs from createComponent's: the captured dependencies sit
                // between setupView and the initial states.
                return new SetupController(setupView, logger, adPresenter,
                        setupSettings, deviceInfo, toastNotifier, imageSource,
                        analyticsTracker, dialogFactory,
                        outerInitialState, innerInitialState,
                        isOuterPredefined, isInnerPredefined, fullscreenRequested);
            }
        };
    }
}
