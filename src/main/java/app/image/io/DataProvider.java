package app.image.io;

/**
 * Gives access to the application's resources and assets.
 */
public interface DataProvider {
    String getStringResource(int resourceId);
}
