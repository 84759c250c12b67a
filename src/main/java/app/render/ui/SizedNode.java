package app.render.ui;

import ui.scene.Node;

/**
 * A scene node that also reports integer width and height.
 */
public interface SizedNode extends Node {
    /** 
     * @return Node height.
     */
    int getHeight();
    /** 
     * @return Node width.
     */
    int getWidth();
}
