package app.image.io;

/**
 * Declares no members; callers need the concrete class for any operation.
 */
public interface DataProvider {
}
