package app.render.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ui.scene.Camera;
import app.render.geometry.Geometry;

/**
 * \brief The class which implements {@link Renderer} with an orthographic projection.
 */
public class OrthographicRenderer<TGeometry extends Geometry, TShader extends ShaderProgram>
        extends BaseRenderer<TGeometry, TShader> {

    /**
     * Initializes the renderer.
     *
     * \param shader [in] The shader to be used with this renderer. Cannot be null.
     *
     * \see BaseRenderer#shader
     */
    public OrthographicRenderer(TShader shader) {
        // Java requires super to come first, so the null check follows it.
        super(shader);
        if (shader == null) {
            throw new IllegalArgumentException("shaderProgram cannot be null.");
        }

        // The projection stays identity until setProjection supplies a camera.
        Matrix.setIdentityM(this.projectionMatrix, /* offset */ 0);
    }

    @Override
    public void setProjection(Camera projectionParameters) {
        super.setProjection(projectionParameters);
        // The matrix is computed once here, so camera changes need another setProjection call.
        Matrix.orthoM(projectionMatrix, /* offset */ 0, this.projectionParameters.left,
                this.projectionParameters.right, this.projectionParameters.bottom,
                this.projectionParameters.top, this.projectionParameters.near,
                this.projectionParameters.far);
    }

    @Override
    public void bind() {
        // The program is made current first so the view-projection matrix upload applies to it.
        GLES20.glUseProgram(this.shader.programHandle);
        this.shader.setViewProjectionMatrix(this.projectionMatrix);
    }

    @Override
    public void prepare() {}

    public final float[] projectionMatrix = new float[16];
}
