/*
 * Marks a sized scene node as a widget, adding no members.
 */
package app.render.ui;

public interface Widget extends SizedNode {

}
