/*
 * Runnable that PreferencesDialogOpener passes to runUnlocked. When run, it records its shell
 * scope on the opener, builds a PreferencesPage from application and model services, and opens it
 * with a callback. That callback clears the record again once the dialog returns a result.
 */
package norterex;

class PreferencesOpenTask implements Runnable {

  final ShellScope parentShell;
  final AppModel components;
  final PasswordStore dialogHost;
  final HostingProviders model;
  final PreferencesDialogOpener owner;

  PreferencesOpenTask(PreferencesDialogOpener owner, ShellScope parentShell, AppModel components,
                      PasswordStore dialogHost, HostingProviders model) {
    this.owner = owner;
    this.parentShell = parentShell;
    this.components = components;
    this.dialogHost = dialogHost;
    this.model = model;
  }

  public void run() {
    // Set before the dialog opens, so any open() request made while it is showing only
    // re-activates this dialog.
    owner.parentShell = parentShell;
    PreferencesPage dialog =
      new PreferencesPage(
        components.getFileIndex(),
        dialogHost,
        components.getBackups(),
        components.getSettings(),
        components.getHistoryStore(),
        model,
        owner.application.getSystemProperties(),
        owner.application.getExecutor(),
        components.getLicense(),
        owner.application.getAppPaths(),
        owner.application.getGravatarCache(),
        owner.application.getActionRegistry(),
        owner.defaults,
        components.getHooks(),
        parentShell
      );
    dialog.open(new PreferencesDialogCallback(this, dialog));
  }
}
