/*
 * Builds the AppComponent in onCreate and returns it through ComponentProvider. getComponent
 * returns null if called before onCreate has run.
 */
package app.shared.camera;

import android.app.Application;

/**
 * The application: builds the component once.
 */
public class CameraClashApplication extends Application implements ComponentProvider {
    public AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        component = new AppComponent(this);
    }

    @Override
    public AppComponent getComponent() {
        return component;
    }
}
