package app.host;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * Activity that hosts a presenter.
 */
public interface ActivityHost {
  /**
   * Returns the context.
   */
  Context getContext();

  /**
   * Starts an activity.
   *
   * @param intent Activity descriptor.
   */
  void startActivity(Intent intent);

  /**
   * Returns top dock layout.
   */
  RelativeLayout getTopLayout();

  /**
   * Returns bottom dock layout.
   */
  RelativeLayout getBottomLayout();

  /**
   * Closes the instance.
   */
  void finish();
}
