/*
 * Assembles the export screen from six sub-scenes: the loading, loaded and loading-error scenes,
 * the GIF and image export scenes and the target-picking overlay. All six are handed to the
 * UiModelManager constructor as a GestureHandler array. Each is then null-checked, kept in a
 * public final field and appended to the inherited children collection. Construction leaves the
 * loading scene as the only enabled one.
 */
package app.export.ui;

import app.render.ui.GestureHandler;
import app.render.ui.UiModelManager;

public class ExportScreen
        extends UiModelManager
        implements ExportScreenState {

    public final LoadingUi loadingUi;
    public final LoadedUi loadedUi;
    public final LoadingErrorUi loadingErrorUi;
    public final GifExportUiModel gifExportUi;
    public final ImageExportUiModel imageExportUi;
    public final TargetOverlay targetPickingUi;

    public ExportScreen(
        LoadingUi loadingUi,
        LoadedUi loadedUi,
        LoadingErrorUi loadingErrorUi,
        GifExportUiModel gifExportUi,
        ImageExportUiModel imageExportUi,
        TargetOverlay targetPickingUi
    ) {
        super(new GestureHandler[]{loadingUi, loadedUi, loadingErrorUi, gifExportUi, imageExportUi, targetPickingUi});

        // The checks run in parameter order, so the first null argument decides which
        // IllegalArgumentException message is thrown.
        if (loadingUi == null)
            throw new IllegalArgumentException("loadingUI cannot be null.");
        if (loadedUi == null)
            throw new IllegalArgumentException("loadedUI cannot be null.");
        if (loadingErrorUi == null)
            throw new IllegalArgumentException("loadingErrorUI cannot be null.");
        if (gifExportUi == null)
            throw new IllegalArgumentException("gifExportUIModel cannot be null.");
        if (imageExportUi == null)
            throw new IllegalArgumentException("imageExportUIModel cannot be null.");
        if (targetPickingUi == null)
            throw new IllegalArgumentException("targetPickingUIModel cannot be null.");

        this.loadingUi = loadingUi;
        children.add(this.loadingUi);
        // Only this scene starts enabled; each of the five added below is set disabled right after
        // being added.
        this.loadingUi.enabled = true;

        this.loadedUi = loadedUi;
        children.add(this.loadedUi);
        this.loadedUi.enabled = false;

        this.loadingErrorUi = loadingErrorUi;
        children.add(this.loadingErrorUi);
        this.loadingErrorUi.enabled = false;

        this.gifExportUi = gifExportUi;
        children.add(this.gifExportUi);
        this.gifExportUi.enabled = false;

        // The target-picking overlay is appended before the image export scene, so the order of
        // children differs from the parameter order.
        this.targetPickingUi = targetPickingUi;
        children.add(this.targetPickingUi);
        this.targetPickingUi.enabled = false;

        this.imageExportUi = imageExportUi;
        children.add(this.imageExportUi);
        this.imageExportUi.enabled = false;
    }

}
