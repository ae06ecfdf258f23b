package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows rejected form input to the user and moves the focus to the offending control.
 */
public final class ValidationErrors {
  private ValidationErrors() {
  }

  public static void show(@NotNull FormValidationException ex, @NotNull ShellScope scope) {
    Shell shell = scope.getShell();
    String title = shell != null && !shell.isDisposed() ? shell.getText() : "";
    MessageDialogs.showErrorLater(ex.getMessageId(), title, StringUtils.nullToEmpty(ex.getMessage()), ex.getDetails(), false, scope); // error style, shown from the SWT thread

    Control control = ex.getControl();
    if (control != null && !control.isDisposed()) {
      control.setFocus();
    }
  }
}
