/*
 * Empty marker interface returned by the setup layout factory and implemented by SetupLayoutModel.
 */
package app.setup.ui.layout;

public interface SetupSettings {
}
