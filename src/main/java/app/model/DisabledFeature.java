/*
 * A Tag implementation whose isEnabled always returns false.
 */
package app.model;

public class DisabledFeature implements Tag {

  public boolean isEnabled() {
    return false;
  }
}
