/*
 * An empty type; PhotoTaskBase casts listeners of this type to ExportPresenter.
 */
package app.gallery.photo.task;

public interface PhotoTaskListener {
}
