package app.gallery2;

/**
 * Handle of a pending image load that a gallery holder keeps until the load ends or the holder
 * is rebound.
 */
public interface Touchable
{
    /**
     * Detaches the load from its holder, so its result is not shown.
     */
    void detach();
}
