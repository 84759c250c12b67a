package app.callbacks;

import java.util.ArrayList;

/**
 * Dispatches tick events to the registered listeners on the calling thread.
 */
public class TickDispatcher {
  public static final Object lock = new Object();

  /**
   * Static and guarded by lock, so all callers share one listener list.
   */
  public static final ArrayList<TickListener> listeners = new ArrayList<TickListener>();

  /**
   * Adds a listener, unless it has already been added.
   * @param listener The listener on which onTick() events will be invoked. Cannot be null.
   * @throws IllegalArgumentException listener is null.
   */
  public static void addListener(TickListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("listener cannot be null");
    }

    synchronized (lock) {
      // Duplicate adds are ignored, so a listener is notified at most once per tick.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  /**
   * Removes a listener.
   * This method can be called by the listener itself, while its onTick() is being executed.
   * @param listener The listener to remove. Cannot be null.
   * @throws IllegalArgumentException listener is null.
   */
  public static void removeListener(TickListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("listener cannot be null");
    }

    synchronized (lock) {
      // Removing a listener that was never added does nothing.
      listeners.remove(listener);
    }
  }

  /**
   * Notifies all added listeners on the calling thread.
   */
  public static void notifyListeners() {
    // listeners can be removed by onTick() events, so array has to be copied to prevent concurrent
    // modification exceptions when notified in a loop.
    ArrayList<TickListener> notifiables;

    synchronized (lock) {
      // The lock is held only for the copy, so onTick runs unlocked. A listener removed or added
      // during a tick takes effect from the next tick.
      notifiables = (ArrayList<TickListener>) listeners.clone();
    }

    for (TickListener notifiable : notifiables) {
      notifiable.onTick();
    }
  }
}
