package app.model;

/**
 * Implementations decide on each call whether the requested value is accepted.
 */
public interface BoolFilter {
  /**
   * Accept or declines the bool requested.
   *
   * @return Request acceptance.
   */
  boolean accept(boolean request);
}
