/*
 * Implements a button widget that draws one of two key-indexed geometry maps, the up map or the
 * down map depending on its state. Its width and height come from the attached graphics, read as a
 * grid renderer. A touch point hits the button when it falls inside a rectangle centred on the
 * position and sized by the scale. The constructor copies the caller's maps into its own, so the
 * caller's SparseArray objects are not kept.
 */
package app.render.ui;

import android.util.SparseArray;

import app.render.geometry.Geometry;
import app.render.geometry.GridGeometry;
import app.render.gl.GridRenderer;

public class ToggleButton extends LayoutWidget implements Button {
    public final SparseArray<GridGeometry> upGeometries = new SparseArray<GridGeometry>();
    public final SparseArray<GridGeometry> downGeometries = new SparseArray<GridGeometry>();
    /** 0 - up, 1 - down. */
    public int state = 0;
    public boolean enabled = true;
    /** False while the scene takes no touches on its buttons. */
    public boolean interactive = true;
    /**
     * Selects the entry in whichever map the state picks; a key absent from that map makes
     * SparseArray.get return null.
     */
    public int geometryKey = 0;

    /**
     * Geometries for the up and down states, keyed by geometry key, are required.
     */
    public ToggleButton(int layerOrder, SparseArray<GridGeometry> geometryUp, SparseArray<GridGeometry> geometryDown) {
        super(layerOrder);
        if (geometryUp == null) {
            throw new IllegalArgumentException("geometryUp cannot be null.");
        }
        if (geometryUp.size() == 0) {
            throw new IllegalArgumentException("geometryUp cannot be empty.");
        }
        if (geometryDown == null) {
            throw new IllegalArgumentException("geometryDown cannot be null.");
        }
        if (geometryDown.size() == 0) {
            throw new IllegalArgumentException("geometryDown cannot be empty.");
        }
        // Each key is copied only after its value is checked for null; the up and down maps need
        // not share keys.
        for(int i = 0; i < geometryUp.size(); i++){
        	GridGeometry geo = geometryUp.valueAt(i);
        	if(geo == null){
        		throw new IllegalArgumentException("geometryUp map cannot contain null values.");
        	}
        	upGeometries.put(geometryUp.keyAt(i), geo);
        }
        for(int i = 0; i < geometryDown.size(); i++){
        	GridGeometry geo = geometryDown.valueAt(i);
        	if(geo == null){
        		throw new IllegalArgumentException("geometryDown map cannot contain null values.");
        	}
        	downGeometries.put(geometryDown.keyAt(i), geo);
        }
        // default scale is 0 (invisible until resized)
        setScale(0, 0, 0);
    }

	@Override
	public void setGeometry(Geometry geometry) {
		GridGeometry geo = (GridGeometry)geometry;
		throw new IllegalStateException("Button geometry cannot be changed, after it was constructed.");
	}
	
	@Override
	public Geometry getGeometry() {
		// For example, state 1 with geometryKey 2 reads downGeometries.get(2); any other state
		// reads the up map.
		return state == 1 ? downGeometries.get(geometryKey) : upGeometries.get(geometryKey);
	}
    
    public void reset() {
        state = 0;
    }

    public int getHeight() {
        // Throws ClassCastException unless graphics is a GridRenderer.
        return ((GridRenderer) graphics).getHeight();
    }

    public int getWidth() {
        return ((GridRenderer) graphics).getWidth();
    }

    public boolean hitTest(float x, float y) {
        // half extents, swapped when the z rotation is rounded to 90 or 270 degrees
        float w = 0;
        float h = 0;
        // For example, 80 degrees rounds to 90, and 90 % 180 is 90, so the extents swap; -90 also
        // gives -90, not 0.
        if (Math.round(rotation[2] / 90.0F) * 90 % 360 % 180 == 0) {
            w = scale[0] / 2;
            h = scale[1] / 2;
        } else {
            w = scale[1] / 2;
            h = scale[0] / 2;
        }
        // Strict comparisons exclude the edges: at x position 100 with x scale 40, x must lie
        // strictly between 80 and 120.
        return x > position[0] - w && x < position[0] + w && y > position[1] - h && y < position[1] + h;
    }
}
