/*
 * Wraps a shown AlertDialog so it can be dismissed together with an optional Dismissible content
 * view, and reports dismissal to registered listeners. The constructor sets this handle as the
 * dialog's dismiss listener. Both an explicit dismiss() call and a dismissal from the dialog
 * itself therefore end in onDismiss, which notifies the listeners.
 */
package app.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogHandle implementation for {@link AlertDialog} instances control.
 */
public class AlertDialogHandle implements DialogHandle, DialogInterface.OnDismissListener {
    public final AlertDialog dialog;
    public final Dismissible dismissible;
    public boolean dismissed;
    public final List<DismissListener> listeners = new ArrayList<>();

    public AlertDialogHandle(AlertDialog alertDialog, Dismissible dismissible) {
        if (alertDialog == null) {
            throw new IllegalArgumentException("alertDialog cannot be null.");
        }
        this.dismissible = dismissible;
        this.dialog = alertDialog;
        this.dialog.setOnDismissListener(this);
    }

    /**
     * Dismisses the content view and the inner dialog, unless already dismissed.
     */
    public void dismiss() {
        // The dismissed flag turns repeated calls into no-ops. Setting it before dialog.dismiss()
        // keeps onDismiss from dismissing the content view a second time.
        if (dismissed) return;
        if (null != dismissible) {
            dismissible.dismiss();
        }
        dismissed = true;
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!dismissed && null != dismissible) {
            dismissible.dismiss();
        }
        dismissed = true;
        for(DismissListener listener: listeners){
            listener.onDismissed(this);
        }
    }

    public void addDismissListener(DismissListener listener) {
        if (null != listener) {
            listeners.add(listener);
        }
    }
}
