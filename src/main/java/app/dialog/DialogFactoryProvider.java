/*
 * Supplies a DialogFactory on each get() call by delegating to the module's createDialogFactory.
 */
package app.dialog;

import dagger.internal.Factory;

public final class DialogFactoryProvider implements Factory {
  public final DialogModule module;

  public DialogFactoryProvider(DialogModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return module.createDialogFactory();
  }
}
