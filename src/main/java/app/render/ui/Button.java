/*
 * Marks a sized scene node as a button, adding no members.
 */
package app.render.ui;

public interface Button extends SizedNode {

}
