package ui.scene;

/*
* Defines platform independent scene camera.
*/
public class Camera
{
    /**
     * Width of the frame buffer, which will be accepted by the camera.
     */
    public int width;
    /**
     * Height of the frame buffer, which will be accepted by the camera.
     */
    public int height;

    /**
     * Left side offset of the visible volume.
     */
    public float left;
    /**
     * Right side offset of the visible volume.
     */
    public float right;
    /**
     * Bottom side offset of the visible volume.
     */
    public float bottom;
    /**
     * Top side offset of the visible volume.
     */
    public float top;

    /**
     * Near plane for the camera.
     */
    public float near;

    /**
     * Far plane for the camera.
     */
    public float far;

    /**
     * Creates a new instance of Camera class.
     */
    public Camera(float near, float far)
    {
        // Until the caller overwrites them, the defaults are a 480 by 640 buffer and a symmetric
        // -1 to 1 volume. near and far are stored unchecked.
        this.width = 480;
        this.height = 640;
        this.left = -1;
        this.right = 1;
        this.bottom = -1;
        this.top = 1;
        this.near = near;
        this.far = far;
    }
}
