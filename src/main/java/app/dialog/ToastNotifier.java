package app.dialog;

/**
 * Provides macros for quick {@linkplain android.widget.Toast toast} showing without preparing
 */
public interface ToastNotifier {
}
