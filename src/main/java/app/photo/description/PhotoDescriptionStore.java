package app.photo.description;

/**
 * Store of photo descriptions.
 */
public interface PhotoDescriptionStore {
}
