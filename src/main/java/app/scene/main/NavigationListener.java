/*
 * Navigation menu listener for CameraClashActivity. Every selection is answered without any
 * action.
 */
package app.scene.main;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.evdenor.cameraclash.activity.main.CameraClashActivity;

/**
 * Navigation menu click listener for CameraClashActivity.
 */
public class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    // Variables
    public final CameraClashActivity activity;

    // Constructors
    public NavigationListener(CameraClashActivity activity) {
        // The activity is stored but not read in this class.
        this.activity = activity;
    }

    // Implement NavigationView.OnNavigationItemSelectedListener interface.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false handles no item, and the platform does not mark the item as selected.
        return false;
    }
}
