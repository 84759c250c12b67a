/*
 * Marker interface fixing Renderer to Geometry, with no members of its own.
 */
package app.gl.texture.draw;

import app.render.geometry.Geometry;
import app.render.gl.Renderer;

public interface Renderable extends Renderer<Geometry> {
}
