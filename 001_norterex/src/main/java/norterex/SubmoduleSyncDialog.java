/*
 * Confirmation dialog for submodule sync with a single checkbox. The checkbox is labelled with the
 * text passed as path; SubmoduleSyncAction passes its action string there. When the dialog is
 * confirmed, the checkbox state is copied into a field that SubmoduleSyncTask reads through
 * isChanged.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SubmoduleSyncDialog extends StandardDialog {
  private final String path;
  private CheckBoxField panel;
  private boolean changed;

  public SubmoduleSyncDialog(String title, String message, String path, @NotNull ShellScope conflictHandler) {
    super(
      2144, "sgSubmoduleSync", title, message, conflictHandler);
    if (conflictHandler == null) {
      throwNotNullViolation(0);
    }
    this.path = path;
    // The title given to the constructor goes only to the base class. The window title is then
    // replaced with the fixed synchronize title.
    this.setTitle(SubmoduleTexts.synchronizeSubmodulesTitle());
    this.getOkButton().setText(SubmoduleTexts.synchronizeWord());
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite composite) {
    if (composite == null) {
      throwNotNullViolation(1);
    }
    Composite panelComposite = WidgetFactory.createPanel(composite);
    // panel is only created here, so it stays null until the base dialog builds its main control.
    this.panel = new CheckBoxField(this.path, panelComposite);
    LayoutBuilder.on(panelComposite).add(this.panel);
    this.panel.attachTo(MnemonicAssigner.createChild());
    if (panelComposite == null) {
      throwNotNullViolation(2);
    }
    return panelComposite;
  }

  @Override
  protected void hasChildShells() {
    // The checkbox state is saved before the base call, so isChanged still holds it once the
    // dialog is gone.
    this.changed = this.panel.isChecked();
    super.hasChildShells();
  }

  /**
   * Returns false until hasChildShells has run.
   */
  public boolean isChanged() {
    return this.changed;
  }

  /**
   * Index 2 is the return-value check and throws IllegalStateException without an argument. Every
   * other index throws IllegalArgumentException.
   */
  private static void throwNotNullViolation(int i) {
    String message;
    switch (i) {
      default:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
      case 2:
        message = "@NotNull method must not return null";
        break;
    }

    String argName;
    switch (i) {
      default:
        argName = "3";
        break;
      case 1:
        argName = "0";
        break;
      case 2:
        argName = "0";
        break;
    }

    Object[] args = new Object[1];
    switch (i) {
      default:
        args[0] = argName;
        break;
      case 2:
        break;
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (i) {
      default:
        exception = new IllegalArgumentException(formatted);
        break;
      case 2:
        exception = new IllegalStateException(formatted);
        break;
    }

    throw exception;
  }
}
