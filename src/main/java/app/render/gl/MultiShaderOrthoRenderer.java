package app.render.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ui.scene.Camera;

/**
 * \brief An implementation of {@link Renderer}, which handles multiple shaders at a time, all
 * sharing one orthographic projection matrix.
 *
 * \see MultiShaderRenderer
 * */
public class MultiShaderOrthoRenderer extends MultiShaderRenderer {

    /**
     * Initializes the renderer.
     *
     * \param shaders [in] The iterable instance which contains shaders that this renderer
     * will handle.
     * \param setSamplers [in] True if the shaders' sampler uniforms should be set.
     */
    public MultiShaderOrthoRenderer(Iterable<ShaderProgram> shaders, boolean setSamplers) {
        // Linking and sampler setup still happen in the inherited prepare.
        super(shaders, setSamplers);

        Matrix.setIdentityM(this.viewMatrix, /* offset */ 0);
    }

    @Override
    public void setProjection(Camera projectionParameters) {
        super.setProjection(projectionParameters);
        // One matrix is shared by all shaders and is recomputed only when setProjection is called.
        Matrix.orthoM(projectionMatrix, /* offset */ 0, this.projectionParameters.left,
                this.projectionParameters.right, this.projectionParameters.bottom,
                this.projectionParameters.top, this.projectionParameters.near,
                    this.projectionParameters.far);
    }

    @Override
    public void bind() {
        for (int i = 0; i < this.shaders.size(); i++) {
            final ShaderProgram shader = this.shaders.get(i);
            // Each program must be current for its matrix upload. The last shader's program stays
            // in use after bind returns.
            GLES20.glUseProgram(shader.programHandle);
            shader.setViewProjectionMatrix(this.projectionMatrix);
        }
    }

    /**
     * The projection matrix.
     * */
    public final float[] projectionMatrix = new float[16];

    /**
     * The view matrix.
     * */
    public final float[] viewMatrix = new float[16];
}
