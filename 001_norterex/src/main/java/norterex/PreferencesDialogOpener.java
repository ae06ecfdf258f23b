/*
 * Shows the preferences dialog, and must be called on the SWT thread. open() refuses a second
 * dialog: it re-activates the one whose shell scope is stored in parentShell, and steps aside when
 * the current shell is application-modal. Otherwise it preselects a page through the shared
 * defaults holder and hands a PreferencesOpenTask to the password store's runUnlocked, which
 * builds and opens the dialog.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

public final class PreferencesDialogOpener {

  final ObjectHolder defaults;
  final AppContext application;
  Runnable onClose;
  ShellScope parentShell;

  public PreferencesDialogOpener(@NotNull AppContext application) {
    this.defaults = new ObjectHolder();
    this.application = application;
  }

  public void setOnClose(Runnable onClose) {
    // Only one close hook may be set for the lifetime of this opener; a second call fails the
    // assertion.
    Assertions.assertTrue(this.onClose == null);
    this.onClose = onClose;
  }

  public void open(@Nullable PreferencesEntryPoint entryPoint, @NotNull ShellScope shellScope) {
    DisplayManager.checkSwtThread();
    if (parentShell != null) {
      ShellManager.activate(parentShell);
      return;
    }
    Shell shell = shellScope.resetCache();
    // the current shell is application-modal
    if (shell != null && (shell.getStyle() & 0x10000) != 0) {
      shell.setActive();
      return;
    }
    if (entryPoint == PreferencesEntryPoint.EXECUTABLE) {
      defaults.swapValue("Git Executable");
    } else if (entryPoint == PreferencesEntryPoint.USER_INTERFACE) {
      defaults.swapValue("User Interface");
    }
    AppModel components = application.getAppModel();
    HostingProviders model = components.getRepoCatalog();
    PasswordStore dialogHost = components.getPasswordStore();
    dialogHost.runUnlocked(
        new PreferencesOpenTask(this, shellScope, components, dialogHost, model),
        shellScope
    );
  }



}
