/*
 * Sparse map holding a single 134-pixel square rectangle under key 320.
 */
package app.setup.ui.layout;

import android.graphics.Rect;
import android.util.SparseArray;

public class SetupRectMap extends SparseArray<Rect> {

    public SetupRectMap(SetupLayoutModel model) {
        super();
        put(320, new Rect(721, 1, 855, 135));
    }
}
