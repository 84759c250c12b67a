/*
 * Creates the dialog dependencies: a ToastNotifierImpl built from the given context and data
 * provider, and a new AlertDialogFactory on each call.
 */
package app.dialog;

import android.content.Context;

import app.image.io.DataProvider;

/**
 * Defines dialogs dependencies
 */
public class DialogModule {

    public ToastNotifier createToastNotifier(Context applicationContext, DataProvider applicationDataProvider) {
        return new ToastNotifierImpl(applicationContext, applicationDataProvider);
    }

    public DialogFactory createDialogFactory(){
        return new AlertDialogFactory();
    }

}
