package app.render.gl;

import android.opengl.GLES20;

import app.render.geometry.Geometry;

/**
 * Render pass that switches GL blending and sets the blend function.
 * 
 * @param <TGeometry>
 *            {@link app.render.geometry.Geometry} type
 * @param <TShader>
 *            {@link ShaderProgram} type
 */
public class BlendPass<TGeometry extends Geometry, TShader extends ShaderProgram> extends BaseRenderer<TGeometry, TShader> {
    /** Whether GL blending is enabled and disabled by this pass. */
    public final boolean blendEnabled;
    /**
     * These are passed to glBlendFunc unchanged.
     */
    public final int sourceFactor;
    public final int destinationFactor;

    public BlendPass(boolean blendEnabled, int sourceFactor, int destinationFactor) {
        // This form allows a null shader because it only changes blend state.
        super(null);
        this.sourceFactor = sourceFactor;
        this.destinationFactor = destinationFactor;
        this.blendEnabled = blendEnabled;
    }

    public BlendPass(boolean blendEnabled, int sourceFactor, int destinationFactor, TShader shaderProgram) {
        super(shaderProgram);
        if (shaderProgram == null) {
            throw new IllegalArgumentException("shaderProgram cannot be null.");
        }
        this.sourceFactor = sourceFactor;
        this.destinationFactor = destinationFactor;
        this.blendEnabled = blendEnabled;
    }

    /**
     * Useless here.
     * @see app.render.gl.BaseRenderer#prepare()
     */
    public void prepare() {
        
    }

    /**
     * Disables GL blend.
     */
    public void unbind() {
        // GL_BLEND is only changed when blendEnabled is true; otherwise the state is left as it
        // was.
        if (blendEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Enable blend and set blend functions.
     */
    public void bind() {
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        // The blend function is set even when blendEnabled is false.
        GLES20.glBlendFunc(sourceFactor, destinationFactor);
    }

}
