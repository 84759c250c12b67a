/*
 * Extends the gesture handler contract without adding any members.
 */
package app.render.ui;

public interface InputHandler extends GestureHandler {

}
