package app.render.gl;

import android.opengl.GLES20;

import app.render.geometry.Geometry;

import java.util.ArrayList;

/**
 * \brief An implementation of {@link Renderer}, which handles multiple shaders at a time. It can
 * also assign texture units to the shaders' sampler uniforms.
 *
 * \see ShaderProgram
 * */
public class MultiShaderRenderer extends BaseRenderer<Geometry, ShaderProgram> {

    /**
     * Initializes the renderer.
     *
     * \param shaders [in] The iterable instance which contains shaders that this renderer
     * will handle. Can be null.
     * \param setSamplers [in] True if the shaders should be linked and get their sampler uniforms
     * set in {@link #prepare()}.
     */
    public MultiShaderRenderer(Iterable<ShaderProgram> shaders, boolean setSamplers) {
        // There is no single shader, so BaseRenderer.draw sets no model matrix for these shaders.
        super(null);

        if (shaders != null) {
            // Shaders are copied into the list once; later changes to the iterable are not seen.
            for (final ShaderProgram shader : shaders) {
                this.shaders.add(shader);
            }
        }

        this.assignSamplers = setSamplers;
    }

    @Override
    public void prepare() {
        // When assignSamplers is false, prepare neither links nor sets samplers.
        if (this.assignSamplers) {
            for (int i = 0; i < this.shaders.size(); i++) {
                // First the program is linked, so the sampler locations are loaded
                final ShaderProgram shader = this.shaders.get(i);
                shader.linkProgram();

                // Checks if program contains sampler uniforms
                final boolean containsSamplers =
                        shader.samplerLocations[0] != -1;

                // samplerLocations must have at least one entry. A first entry of -1 means the
                // program has no samplers.
                if (containsSamplers) {
                    // Sampler at index s reads from texture unit s; the list ends at the first -1
                    GLES20.glUseProgram(shader.programHandle);
                    for (int s = 0; s < shader.samplerLocations.length && shader.samplerLocations[s] != -1; s++) {
                        // The value is the unit index, not GL_TEXTURE0 + n. For example, locations
                        // [4, 7, -1] bind samplers to units 0 and 1.
                        GLES20.glUniform1i(shader.samplerLocations[s], s);
                    }
                }
            }
        }
    }

    /**
     * The list of {@link ShaderProgram} instances used by this renderer.
     * */
    public final ArrayList<ShaderProgram> shaders = new ArrayList<>();

    /**
     * If true, the shaders inside {@link #shaders} are linked and get their sampler uniforms set
     * to texture units in {@link #prepare()}.
     * */
    public final boolean assignSamplers;
}
