package app.dialog;

public final class DialogFactoryProvider implements c.b.a_2 {
  public final DialogModule module;

  public DialogFactoryProvider(DialogModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    // Each get() builds a new AlertDialogFactory; nothing is cached.
    return module.createDialogFactory();
  }
}
