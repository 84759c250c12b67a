package ui.scene;

/*
* Defines a platform independent camera listener.
*/
public interface CameraListener 
{
    /**
     * Notifies a camera listener about the change to the camera.
     * @param camera Camera, which has changed
     * @param fullyChanged true if full camera change occurred
     */
	void notifyCameraChanged(final Camera camera, final boolean fullyChanged);
}
