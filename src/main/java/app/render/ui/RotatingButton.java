package app.render.ui;

import android.util.SparseArray;

import app.render.geometry.GridGeometry;

/**
 * Toggle button whose z rotation is set in equal steps of a full turn.
 */
public class RotatingButton extends ToggleButton {
    /** rotation state. */
    public int rotationStep;

    public RotatingButton(int layerOrder, SparseArray<GridGeometry> geometryUp, SparseArray<GridGeometry> geometryDown) {
        super(layerOrder, geometryUp, geometryDown);
        rotateEnabled = false;
    }
    
    /**
     * The rotation equals step times 360 / maxSteps degrees. For example, step 1 of 4 gives 90
     * degrees. Steps above maxSteps are allowed and go past 360.
     */
    public void setRotation(int step, int maxSteps){
    	if(step < 0) {
    		throw new IllegalArgumentException("rotationStep has to be >= 0.");
    	}
    	if(maxSteps <= 0) {
    		throw new IllegalArgumentException("totalSteps has to be > 0.");
    	}
    	this.rotationStep = step;
    	
    	setRotation(0, 0, (360/(float)maxSteps)*step);
    }
    
}
