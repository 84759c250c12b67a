/*
 * View contract the main presenter calls back on for permissions, delayed work, photo state and
 * scene lifecycle events.
 */
package app.scene.main;

import app.host.ActivityHost;

/**
 * View contract for the Camera Clash Activity.
 */

public interface MainView extends ActivityHost {
    /**
     * AddNewClickListener passes the presenter's permissionState value as the request code.
     */
    void requestPermissions(String[] permissions, int permissionsRequestCode);

    void postDelayed(Runnable runnable, int delayMillis);

    void setHasPhotos(boolean hasPhotos);

    void onScenePaused();

    void onSceneStopped();

    void onLicenseAccepted();
}
