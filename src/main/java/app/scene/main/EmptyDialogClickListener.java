package app.scene.main;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    // Constructors
    public EmptyDialogClickListener(MainPresenter presenter) {
    }

    // Implement DialogInterface.OnClickListener.
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
