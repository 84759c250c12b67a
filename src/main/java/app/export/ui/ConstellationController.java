package app.export.ui;

import ui.scene.SceneNode;
import app.render.geometry.Geometry;
import app.render.gl.FrameBufferTexture;
import app.render.gl.Renderer;
import app.overlay.FlyPhotoController;

/**
 * Root node whose children are the photo controller and the export screen, in that order. It also
 * decides which frame buffer formats it will draw into.
 */
public class ConstellationController extends SceneNode<Geometry, Renderer<Geometry>> implements PreviewUiState {
    public final FlyPhotoController photoConstellation;
    public final ExportScreen uiManager;
    public boolean dragEnabled, leftLocked = false, rightLocked = false;

    public ConstellationController(ExportScreen uiManager, FlyPhotoController photoConstellation) {
        if (uiManager == null) {
            throw new IllegalArgumentException("uiManager cannot be null");
        }
        if (photoConstellation == null) {
            throw new IllegalArgumentException("photoConstellation cannot be null");
        }
        this.photoConstellation = photoConstellation;
        children.add(this.photoConstellation);
        this.uiManager = uiManager;
        children.add(this.uiManager);
    }

    @Override
    public void draw(float[] mvMatrix, FrameBufferTexture effectTexture) {
        super.draw(mvMatrix, effectTexture);
        // Locks are one-shot. A lock is cleared only after super.draw has run with target id 2 (left)
        // or 3 (right), so each lockSide call covers exactly one matching pass.
        if (effectTexture != null) {
            if (effectTexture.targetId == 2 && leftLocked) {
                leftLocked = false;
            } else if (effectTexture.targetId == 3 && rightLocked) {
                rightLocked = false;
            }
        }
    }

    @Override
    public boolean acceptsTexture(FrameBufferTexture effectTexture) {
        // A null buffer and target id 4 are always accepted. Target id 5 is accepted only while
        // dragEnabled, which defaults to false. Formats 2 and 3 are accepted only while their lock
        // is set.
        if (effectTexture == null) {
            return true;
        } else if (effectTexture.targetId == 2 && leftLocked) {
            return true;
        } else if (effectTexture.targetId == 3 && rightLocked) {
            return true;
        } else if (effectTexture.targetId == 4) {
            return true;
        } else if (dragEnabled && effectTexture.targetId == 5) {
            return true;
        }
        return false;
    }

    public void lockSide(int lockSideIdentifier) {
        // Side 1 unlocks target id 2 and side 2 unlocks target id 3. Any other value is ignored.
        if (lockSideIdentifier == 1) {
            leftLocked = true;
        } else if (lockSideIdentifier == 2) {
            rightLocked = true;
        }
    }
}
