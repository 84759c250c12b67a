package ui.scene;

import android.opengl.Matrix;

import app.render.geometry.Geometry;
import app.render.gl.FrameBufferTexture;
import app.render.gl.Renderer;
import app.util.MathUtils;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.List;

/*
 * Defines a scene object consisting of geometry and graphics (render pass).
 * @param <TGeometry> Type of the geometry for the node
 * @param <TGraphics> Type of the graphics for the node
 */
public class SceneNode
<TGeometry extends Geometry, TGraphics extends Renderer<TGeometry>> implements Node
{
    /**
     * List of child scene nodes.
     */
    public List<SceneNode<? extends Geometry, ? extends Renderer<? extends Geometry>>> children;
    /**
     * Geometry for rendering.
     */
    public TGeometry geometry;
    /**
     * Graphics for rendering.
     */
    public TGraphics graphics;
    /**
     * Node position vector.
     */
    public float[] position = new float[] { 0.0f, 0.0f, 0.0f };
    /**
     * Node orientation applied after node rotation and scale.
     */
    public float[] finalRotation = new float[] {0.0f, 0.0f, 0.0f};
    /**
     * Node orientation applied before node translation, rotation and scale.
     */
    public float[] initialRotation = new float[] {0.0f, 0.0f, 0.0f};
    /**
     * Node rotation vector.
     */
    public float[] rotation = new float[] {0.0f, 0.0f, 0.0f};
    /**
     * Node scale vector.
     */
    public float[] scale = new float[] { 1.0f, 1.0f, 1.0f };
    /**
     * Node model matrix.
     */
    public float[] modelMatrix = new float[16];
    /**
     * Result matrix for rendering operations.
     */
    public float[] resultMatrix = new float[16];
    /**
    * Scratch variable for matrix operations.
     */
    public float[] scratch = new float[32];

    /**
     * Whether scene node is currently visible.
     */
    public boolean visible = true;

    /**
     * Whether scene node is currently enabled.
     */
    public boolean enabled = true;

    /**
     * Creates a new instance of SceneNode class.
     */
    public SceneNode()
    {
        this.children = new ArrayList<SceneNode<? extends Geometry, ? extends Renderer<? extends Geometry>>>();
    }

    /**
     * Sets geometry for the node.
     * @param geometry Geometry for the node
     */
    public void setGeometry(final TGeometry geometry)
    {
        this.geometry = geometry;
    }

    /**
     * Sets node position.
     * @param x x value of the position vector
     * @param y y value of the position vector
     * @param z z value of the position vector
     */
    public void setPosition(float x, float y, float z)
    {
        this.position[0] = x;
        this.position[1] = y;
        this.position[2] = z;
    }

    /**
     * Sets rotation for the node.
     * @param x Euler X-axis rotation
     * @param y Euler Y-axis rotation
     * @param z Euler Z-axis rotation
     */
    public void setRotation(float x, float y, float z)
    {
        this.rotation[0] = x;
        this.rotation[1] = y;
        this.rotation[2] = z;
    }

    /**
     * Sets initial rotation for the node.
     * @param x Euler X-axis rotation
     * @param y Euler Y-axis rotation
     * @param z Euler Z-axis rotation
     */
    public void setInitialRotation(float x, float y, float z)
    {
        this.initialRotation[0] = x;
        this.initialRotation[1] = y;
        this.initialRotation[2] = z;
    }

    /**
     * Returns geometry used by the scene node.
     * @return Geometry used by the scene node
     */
    public TGeometry getGeometry()
    {
        return geometry;
    }

    /**
     * Sets scale for the node.
     * @param x Scale for x axis
     * @param y Scale for y axis
     * @param z Scale for z axis
     */
    public void setScale(float x, float y, float z)
    {
        this.scale[0] = x;
        this.scale[1] = y;
        this.scale[2] = z;
    }

    @Override
    public void draw(final float[] parentModelMatrix, final FrameBufferTexture frameBuffer)
    {
        // The frame buffer check comes first. A disabled node then returns before touching its
        // matrices, so its whole subtree is skipped. Contrast this with visible, which only hides
        // this node's own geometry.
        if (!this.acceptsTexture(frameBuffer))
            return;

        if (!this.enabled)
            return;

        // Prepare model matrix.
        Matrix.setIdentityM(this.modelMatrix, 0);

        // 1. Initial rotation.
        MathUtils.rotateM(this.modelMatrix, 0, this.initialRotation[0], 1.0f, 0.0f, 0.0f, this.scratch);
        MathUtils.rotateM(this.modelMatrix, 0, this.initialRotation[1], 0.0f, 1.0f, 0.0f, this.scratch);
        MathUtils.rotateM(this.modelMatrix, 0, this.initialRotation[2], 0.0f, 0.0f, 1.0f, this.scratch);
        // 2. Translation.
        Matrix.translateM(this.modelMatrix, 0, this.position[0], this.position[1], this.position[2]);
        // 3. Rotation.
        MathUtils.rotateM(this.modelMatrix, 0, this.rotation[0], 1.0f, 0.0f, 0.0f, this.scratch);
        // Matrix.translateM multiplies on the right, so everything composed after it acts on
        // vertices before the translation. Reordering these steps changes where the node ends up.
        MathUtils.rotateM(this.modelMatrix, 0, this.rotation[1], 0.0f, 1.0f, 0.0f, this.scratch);
        MathUtils.rotateM(this.modelMatrix, 0, this.rotation[2], 0.0f, 0.0f, 1.0f, this.scratch);
        // 4. Scaling.
        Matrix.scaleM(this.modelMatrix, 0, this.scale[0], this.scale[1], this.scale[2]);
        // 5. Final rotation.
        MathUtils.rotateM(this.modelMatrix, 0, this.finalRotation[0], 1.0f, 0.0f, 0.0f, this.scratch);
        MathUtils.rotateM(this.modelMatrix, 0, this.finalRotation[1], 0.0f, 1.0f, 0.0f, this.scratch);
        MathUtils.rotateM(this.modelMatrix, 0, this.finalRotation[2], 0.0f, 0.0f, 1.0f, this.scratch);

        // Apply parent transformations.
        float[] localModelMatrix = this.modelMatrix;

        // The parent matrix is on the left, so the node's local transform applies first and the
        // parent's applies second. modelMatrix keeps the local-only transform, and resultMatrix
        // holds the combined one. Children receive a reference to this node's array, which is
        // overwritten on the next draw of this node.
        if (parentModelMatrix != null)
        {
            Matrix.multiplyMM(this.resultMatrix, 0, parentModelMatrix, 0, this.modelMatrix, 0);

            localModelMatrix = this.resultMatrix;
        }

        // Draw graphics.
        if (this.graphics != null)
        {
            // Binding happens even when visible is false. The bind here and the unbind call
            // after the child loop bracket both this node and its whole subtree.
            this.graphics.bind();

            if (this.visible)
            {
                final TGeometry geometry = this.getGeometry();

                // A null geometry only skips this node's own draw; children are still drawn.
                if (geometry != null)
                    this.graphics.draw(localModelMatrix, geometry);
            }
        }

        // Draw scene.
        for(int i =0, size = this.children.size(); i < size; i++)
            this.children.get(i).draw(localModelMatrix, frameBuffer);

        if (this.graphics != null)
            this.graphics.unbind();
    }

    /**
     * Collects all graphics objects used by this node.
     * @param resultSet Result set contains all graphics objects used by this node
     */
    public void collectGraphics(final AbstractSet<Renderer<? extends Geometry>> resultSet)
    {
        // Disabled and invisible nodes are visited too, and a renderer shared by several nodes is
        // added once only if the set deduplicates it.
        if (resultSet == null)
            throw new IllegalArgumentException("resultSet cannot be null");

        if (this.graphics != null)
            resultSet.add(this.graphics);

        // Collect graphics of the children.
        for (int i =0, size = this.children.size(); i < size; i++)
            this.children.get(i).collectGraphics(resultSet);
    }

    /**
     * This does nothing and does not release children or graphics.
     */
    @Override
    public void release()
    {
    }

    @Override
    public boolean acceptsTexture(final FrameBufferTexture frameBuffer)
    {
        // A plain scene node renders only when drawing without a frame buffer. Any non-null frame
        // buffer causes draw to return immediately.
        return frameBuffer == null;
    }

    @Override
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
