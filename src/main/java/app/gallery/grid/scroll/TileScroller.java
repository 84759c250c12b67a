/*
 * Moves this scene node to follow a drag over the tile grid. startDrag and continueDrag place the
 * node for the touched texture point. continueDrag then adds the touch movement since the anchor
 * was recorded. endDrag turns the final position into a texture offset in the range [0, 1) of a
 * tile. The dragging flag gates every call, so continueDrag and endDrag do nothing until startDrag
 * has run.
 */
package app.gallery.grid.scroll;

import app.gallery.grid.geometry.TileGeometry;
import app.gallery.grid.render.TileRenderer;
import ui.scene.SceneNode;

import com.evdenor.corelibrary.common.Rectangle;

public class TileScroller extends SceneNode<TileGeometry, TileRenderer> {
    public final Rectangle tileBounds = new Rectangle(0f, 1f, 1f, 0f);

    public final float[] lastTouch = new float[2];

    public boolean dragging;

    public boolean anchored;

    public void startDrag(
            final float touchX,
            final float touchY,
            final float textureCoordX,
            final float textureCoordY) {
        // A repeated startDrag during a drag is ignored, so the first anchor touch is kept.
        if (!dragging) {
            enabled = true;
            dragging = true;

            snapToTile(textureCoordX, textureCoordY);

            lastTouch[0] = touchX;
            lastTouch[1] = touchY;
            anchored = true;
        }
    }

    public void continueDrag(
            final float touchX,
            final float touchY,
            final float textureCoordX,
            final float textureCoordY) {
        if (dragging) {
            if (anchored) {
                snapToTile(textureCoordX, textureCoordY);

                final float offsetX = touchX - lastTouch[0];
                final float offsetY = touchY - lastTouch[1];
                setPosition(position[0] + offsetX, position[1] + offsetY, position[2]);
            } else {
                lastTouch[0] = touchX;
                lastTouch[1] = touchY;
                anchored = true;
            }
        }
    }

    public void endDrag(final float[] textureOffset) {
        // textureOffset is written only while a drag is active.
        if (dragging) {
            enabled = false;
            dragging = false;

            /* Get the size of one tile. */
            final float width = tileBounds.width();
            final float height = tileBounds.height();

            /*
             * Calculation of the texture offset corresponding to current tile position.
             */
            final float px = tileBounds.left + position[0];
            final float py = tileBounds.bottom + position[1];
            // Subtracting the next multiple up leaves a remainder in (-width, 0]. For example,
            // width 1 and px 2.3 give ceil 3 and rx -0.7, so the offset is 0.7; px -0.3 gives rx
            // -0.3 and an offset of 0.3.
            final float rx = px - ((float)Math.ceil(px / width) * width);
            final float ry = py - ((float)Math.ceil(py / height) * height);

            textureOffset[0] = -rx / width;
            textureOffset[1] = -ry / height;
        }
    }

    /**
     * Positions the node from a texture coordinate scaled by the tile size and shifted by half a
     * tile, keeping z. For example, width 1 and textureCoordX 0.2 give targetX = -(0.2 - 0.5) =
     * 0.3.
     */
    public final void snapToTile(final float textureCoordX, final float textureCoordY) {
        /* Get the size of one tile. */
        final float width = tileBounds.width();
        final float height = tileBounds.height();

        /*
         * Create position at tile origin corresponding to touch point.
         */
        final float targetX = -((textureCoordX * width) - (width / 2f));
        final float targetY = -((textureCoordY * height) - (height / 2f));

        setPosition(targetX, targetY, position[2]);
    }
}
