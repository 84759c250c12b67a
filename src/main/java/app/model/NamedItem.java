package app.model;

import app.util.MathUtils;

public class NamedItem {
  /** The identifier of this item. */
  public final String id;

  /** The count of this item. */
  public final int count;

  public NamedItem(String id, final int count) {
    // The id goes through this call, with its field name, before any field is assigned.
    MathUtils.checkNotNull(id, "id");
    this.id = id;
    this.count = count;
  }
}
