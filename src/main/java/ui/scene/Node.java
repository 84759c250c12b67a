package ui.scene;

import app.render.gl.FrameBufferTexture;

/*
 * Defines platform independent scene node.
 */
public interface Node 
{
    /**
     * Releases all resources held by the node.
     */
    void release();

    /**
     * Draws the node and all its descendants.
     * @param parentModelMatrix Parent model matrix to be applied to the node
     * @param frameBuffer Frame buffer to which to render to or null if only objects rendering to camera without frame buffer should be rendered
     */
    void draw(final float[] parentModelMatrix, final FrameBufferTexture frameBuffer);

    /**
     * Determines whether this node should be rendered to the specified frame buffer.
     * @param frameBuffer Frame buffer to test
     * @return true if the node renders to the specified render target; otherwise false
     */
    boolean acceptsTexture(final FrameBufferTexture frameBuffer);

    /**
     * Changes whether the node is visible.
     * @param visible new visibility state
     */
    void setVisible(final boolean visible);
}
