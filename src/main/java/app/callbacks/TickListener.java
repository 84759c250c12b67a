package app.callbacks;

/**
 * A tick listener is notified by the TickDispatcher.
 */
public interface TickListener {
  /** Notifies the tick event to this object. */
  void onTick();
}
