package app.gif.export;

/**
 * Factory of export listeners; ExportComponentFactory returns an implementation that builds
 * ExportPresenter instances.
 */
public interface ExportScreen {
}
