package app.gif.export;

import app.host.GlActivity;

/**
 * Screen contract driven by the export code; setKeepScreenOn(false) is called when an export
 * finishes or closes.
 */
public interface ExportView extends GlActivity {

	void removeCallbacks(Runnable runnable);

	void dismissTooltip(boolean save);

	void setKeepScreenOn(boolean enabled);

	void showTooltip();

	void refreshMenu();

	void askPermissions(String[] permissions, int requestCode);

	void postDelayed(final Runnable runnable, final int millis);

	void runOnUiThread(Runnable runnable);
}
