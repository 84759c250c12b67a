package ads.model;

/**
 * Declares no members; PlayServicesInfoReporter implements it and callers cast to that class.
 */
public interface PlayServicesInfoProvider {
}
