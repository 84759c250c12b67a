/*
 * Converts a PhotoDescription to and from a JSON string using org.json. serialize writes a version
 * field and every description value under flat keys; deserialize reads them back, requiring most
 * keys but supplying defaults for mirrorId, mirrorState, multiplicity and wallpaperTimeStep. Both
 * methods throw IllegalArgumentException on null input. A JSON failure is logged and turned into a
 * null return, so callers must check for null.
 */
package app.photo.description;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

/**
 * Serializer for saving and loading photo description.
 */
public class PhotoDescriptionSerializer implements GalleryHelper {
    /**
     * Logger.
     */
    public final Logger logger;

    /**
     * Creates new photo description serializer.
     *
     * @param logger Logger
     */
    public PhotoDescriptionSerializer(Logger logger) {
        // The logger is required because both methods use it to report JSON errors.
        if(logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }

        this.logger = logger;
    }

    @Override
    public PhotoDescription deserialize(String photoDescriptionString) {
        // An empty string is rejected before parsing, just like null.
        if(photoDescriptionString == null || photoDescriptionString.equals("")) {
            throw new IllegalArgumentException("photoDescriptionString cannot be null, nor empty.");
        }

        // Any required key that is missing or not numeric, including version, throws JSONException
        // and ends in the catch below.
        try {
            // Create JSON object with photo description values.
            JSONObject photoDescriptionJson = new JSONObject(photoDescriptionString);

            // Parse file version; its value is not used.
            photoDescriptionJson.getInt("version");
            // Deserialize data.
            int directionId = photoDescriptionJson.getInt("directionId");
            int speedId = photoDescriptionJson.getInt("speedId");
            int rotationId = photoDescriptionJson.getInt("rotationId");

            // Depth is required. PhotoDescription's constructor takes depth before multiplicity,
            // and the call below keeps that order.
            float depth = (float) photoDescriptionJson.getDouble("depth");
            // Mirror ID, mirror state and multiplicity are optional.
            int mirrorId = photoDescriptionJson.optInt("mirrorId", 1);
            // If the key is absent, mirrorState defaults to 0. The line above defaults mirrorId to
            // 1.
            int mirrorState = photoDescriptionJson.optInt("mirrorState", 0);
            float multiplicity = (float) photoDescriptionJson.optDouble("multiplicity", 0.0d);

            // All four target coordinates are required. Each is read as a double and narrowed to
            // float.
            float outerTargetX = (float) photoDescriptionJson.getDouble("outerTargetX");
            float outerTargetY = (float) photoDescriptionJson.getDouble("outerTargetY");
            float innerTargetX = (float)photoDescriptionJson.getDouble("innerTargetX");
            float innerTargetY = (float) photoDescriptionJson.getDouble("innerTargetY");
            // Wallpaper time step is optional.
            float wallpaperTimeStep = (float) photoDescriptionJson.optDouble("wallpaperTimeStep", 600.0d);

            // Return photo description.
            return new PhotoDescription(directionId, speedId, rotationId, mirrorId, mirrorState, depth, multiplicity, outerTargetX, outerTargetY, innerTargetX, innerTargetY, wallpaperTimeStep);
        }
        catch (JSONException jsonException) {
            // Logging replaces rethrowing, so control falls through to the null return.
            logger.logDebugError("PhotoDescriptionSerializer", "Error while parsing JSON photo description.", jsonException);
        }
        // On a null result, FilePhotoDescriptionStore.loadPhotoDescription returns its default
        // description instead.
        return null;
    }

    @Override
    public String serialize(PhotoDescription photoDescription) {
        if(photoDescription == null) {
            throw new IllegalArgumentException("photoDescription cannot be null.");
        }

        final JSONObject photoDescriptionObject = new JSONObject();
        // JSONObject.put with a double throws JSONException for NaN or infinite values, so a NaN
        // depth, for example, ends in the catch below.
        try {
            // Add each variable into the JSON object.
            photoDescriptionObject.put("version", 2);
            // Each key here must match the name deserialize reads, or the round trip loses that
            // value.
            photoDescriptionObject.put("directionId", photoDescription.directionId);
            photoDescriptionObject.put("speedId", photoDescription.speedId);
            photoDescriptionObject.put("rotationId", photoDescription.rotationId);
            photoDescriptionObject.put("depth", photoDescription.depth);
            photoDescriptionObject.put("multiplicity", photoDescription.multiplicity);
            photoDescriptionObject.put("mirrorId", photoDescription.mirrorId);
            photoDescriptionObject.put("mirrorState", photoDescription.mirrorState);
            photoDescriptionObject.put("outerTargetX", photoDescription.outerTarget[0]);
            photoDescriptionObject.put("outerTargetY", photoDescription.outerTarget[1]);
            photoDescriptionObject.put("innerTargetX", photoDescription.innerTarget[0]);
            photoDescriptionObject.put("innerTargetY", photoDescription.innerTarget[1]);
            photoDescriptionObject.put("wallpaperTimeStep", photoDescription.wallpaperTimeStep);
        }
        catch (JSONException jsonException) {
            logger.logDebugError("PhotoDescriptionSerializer", "Error while serializing photo description to JSON.", jsonException);
            // A null result makes FilePhotoDescriptionStore.savePhotoDescription return 11.
            return null;
        }

        // Return string representation of the JSON object.
        return photoDescriptionObject.toString();
    }
}
