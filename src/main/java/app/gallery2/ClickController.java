package app.gallery2;

/**
 * Handles clicks on the gallery items.
 */
public interface ClickController
{
}
