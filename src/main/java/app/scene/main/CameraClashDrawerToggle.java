/*
 * Action bar drawer toggle for CameraClashActivity. The constructor passes the host activity,
 * drawer layout and content-description resources to ActionBarDrawerToggle, and both drawer
 * callbacks simply delegate to the base class.
 */
package app.scene.main;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evdenor.cameraclash.activity.main.CameraClashActivity;

/**
 * DrawerToggle for CameraClashActivity.
 */

public class CameraClashDrawerToggle extends ActionBarDrawerToggle {
    // Constructors
    public CameraClashDrawerToggle(CameraClashActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // The toggle is built from hostActivity. The CameraClashActivity argument is not used
        // here.
        super(hostActivity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    // Overrides
    @Override
    public void onDrawerOpened(View drawerView) {
        // Only the base handling runs, which updates the toggle state.
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }
}
