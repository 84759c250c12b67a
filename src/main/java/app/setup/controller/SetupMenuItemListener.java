/*
 * Forwards menu item clicks from an ActionMenuView to the setup activity's onOptionsItemSelected
 * and returns its result as the handled flag.
 */
package app.setup.controller;

import android.view.MenuItem;

import androidx.appcompat.widget.ActionMenuView;

import com.evdenor.cameraclash.activity.setup.SetupActivity;

/**
 * Listener for menu clicks on the {@code SetupActivity}.
 */
public class SetupMenuItemListener implements ActionMenuView.OnMenuItemClickListener {
    public final SetupActivity activity;

    public SetupMenuItemListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // A true result tells the menu view that the click was consumed.
        return activity.onOptionsItemSelected(menuItem);
    }
}
