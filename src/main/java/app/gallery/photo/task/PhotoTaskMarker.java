/*
 * An empty type that the task factory returns for both kinds of photo task.
 */
package app.gallery.photo.task;

public interface PhotoTaskMarker {
}
