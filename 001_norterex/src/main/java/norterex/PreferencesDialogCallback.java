/*
 * Handles the close of a preferences dialog. On any result it clears the opener's parentShell, so
 * a later open() builds a new dialog. In resetCache it acts on the flags the page recorded while
 * saving.
 */
package norterex;

class PreferencesDialogCallback extends OptionHandler2 {

  final PreferencesPage page;
  final PreferencesOpenTask owner;

  PreferencesDialogCallback(PreferencesOpenTask owner, PreferencesPage page) {
    this.owner = owner;
    this.page = page;
  }

  @Override
  public void handleOption(int result) {
    owner.owner.parentShell = null;
    super.handleOption(result);
  }

  @Override
  protected void resetCache() {
    // prepareAndShow reads and clears the page's change flag, so confirmations are saved at most
    // once for each recorded change.
    if (page.prepareAndShow()) {
      owner.owner.application.getAppModel().getHooks().saveConfirmations();
    }
    owner.components.getSessionState().notifyChanged("settings.preferences");
    if (page.isLocaleChanged()) {
      owner.owner.application.getSystemProperties().save();
    }
    if (page.isRestartRequired()) {
      owner.owner.application.getAppRestarter().addRestartPreference(owner.owner.application.getNotificationService());
    }
    if (owner.owner.onClose != null) {
      owner.owner.onClose.run();
    }
  }

}
