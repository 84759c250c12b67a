package ads.model;

/**
 * Declares no members; ResourceAdModel implements it.
 */
public interface AdModel {
}
