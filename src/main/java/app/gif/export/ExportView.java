package app.gif.export;

import app.host.GlActivity;

/**
 * Screen contract driven by the export code; setBusy(false) is called when an image export
 * finishes or closes.
 */
public interface ExportView extends GlActivity {

	void postRunnable(Runnable runnable);

	void setControlsEnabled(boolean enabled);

	void setBusy(boolean enabled);

	void showProgress();

	void hideProgress();

	void requestPermissions(String[] permissions, int requestCode);

	void postRunnableDelayed(final Runnable runnable, final int millis);

	void runOnUiThread(Runnable runnable);
}
