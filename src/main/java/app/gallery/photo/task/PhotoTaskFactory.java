package app.gallery.photo.task;

/**
 * Declares no methods; the factory methods exist only on implementations.
 */
public interface PhotoTaskFactory {
}
