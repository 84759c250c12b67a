/*
 * Export helper that receives the presenter it works with through setPresenter.
 */
package app.gif.export;

public interface ExportDelegate {
    void setPresenter(ExportFeature presenter);
}
