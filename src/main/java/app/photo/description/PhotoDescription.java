package app.photo.description;

/**
 * Saved photo description.
 */
public class PhotoDescription {
    //region Fields
    /**
     * ID of the direction.
     */
    public final int directionId;
    /**
     * ID of the speed.
     */
    public final int speedId;
    /**
     * ID of the rotation.
     */
    public final int rotationId;
    /**
     * ID of the mirror.
     */
    public final int mirrorId;
    /**
     * Mirror state.
     */
    public final int mirrorState;
    /**
     * Photo multiplicity.
     */
    public final float multiplicity;
    /**
     * Photo gallery depth.
     */
    public final float depth;
    /**
     * Outer photo target position.
     */
    public final float outerTarget[] = new float[]{0.0f, 0.0f};
    /**
     * Inner photo target position.
     */
    public final float innerTarget[] = new float[]{0.0f, 0.0f};
    /**
     * Wallpaper time step.
     */
    public final float wallpaperTimeStep;
    //endregion

    /**
     * Creates new photo description.
     *
     * @param directionId       ID of the direction.
     * @param speedId           ID of the speed.
     * @param rotationId        ID of the rotation.
     * @param mirrorId          ID of the mirror.
     * @param mirrorState       Mirror state.
     * @param depth             Photo gallery depth.
     * @param multiplicity      Photo multiplicity.
     * @param outerTargetX      X position of the outer target.
     * @param outerTargetY      Y position of the outer target.
     * @param innerTargetX      X position of the inner target.
     * @param innerTargetY      Y position of the inner target.
     * @param wallpaperTimeStep Wallpaper time step.
     */
    public PhotoDescription(int directionId, int speedId, int rotationId, int mirrorId, int mirrorState, float depth, float multiplicity, float outerTargetX, float outerTargetY, float innerTargetX, float innerTargetY, float wallpaperTimeStep) {
        // Arguments arrive with depth before multiplicity, the reverse of the field order, so
        // positional callers must follow the parameter list, not the field list.
        this.directionId = directionId;
        this.speedId = speedId;
        this.rotationId = rotationId;
        this.mirrorId = mirrorId;
        this.mirrorState = mirrorState;
        this.depth = depth;
        this.multiplicity = multiplicity;
        // Index 0 holds X and index 1 holds Y in both target arrays, and the serializer reads and
        // writes them in that order. The arrays are final but their elements are not, so any
        // holder of the instance can still change a target.
        this.outerTarget[0] = outerTargetX;
        this.outerTarget[1] = outerTargetY;
        this.innerTarget[0] = innerTargetX;
        this.innerTarget[1] = innerTargetY;
        this.wallpaperTimeStep = wallpaperTimeStep;
    }
}
