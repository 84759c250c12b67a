/*
 * Adds one atlas texture to TexturedMeshNode. prepare uploads it after the inherited shader setup,
 * and bind binds it after the projections are set, so every mesh drawn under the layer samples the
 * same atlas without binding it itself.
 */
package render.textured.mesh;

import app.render.gl.ShaderProgram;
import app.render.gl.Texture;

/**
 * A UI layer renderer with one atlas texture shared by the meshes drawn under it.
 */
public class TexturedLayer extends TexturedMeshNode {
    /**
     * The atlas texture.
     */
    public final Texture texture;

    /**
     * Initializes the layer.
     *
     * @param shaders [in] The shaders of the meshes under this layer.
     * @param texture [in] The atlas texture.
     * @param setSamplers [in] True if the shaders should be linked and their samplers set in prepare.
     */
    public TexturedLayer(Iterable<ShaderProgram> shaders, Texture texture, boolean setSamplers) {
        super(shaders, setSamplers);
        this.texture = texture;
    }

    /**
     * Prepares the shaders and uploads the atlas.
     */
    @Override
    public void prepare() {
        super.prepare();
        texture.update();
    }

    /**
     * Sets the projection on every shader and binds the atlas.
     */
    @Override
    public void bind() {
        // TexturedMesh leaves its own bind empty and relies on this call for the projections and
        // the bound atlas.
        super.bind();
        texture.bind();
    }
}
