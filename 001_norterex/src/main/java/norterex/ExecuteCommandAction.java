package norterex;

/**
 * Option handler that stores its command as the executable preference when confirmed.
 */
class ExecuteCommandAction extends OptionHandler2 {
  final ShellScope command;
  final MainFrameDisplayer owner;

  ExecuteCommandAction(MainFrameDisplayer owner, ShellScope command) {
    super();
    this.owner = owner;
    this.command = command;
  }

  /**
   * The stored value is the command given at construction, replacing any previous setting.
   */
  protected void resetCache() {
    this.owner.app.getPreferences().setValue(PreferencesEntryPoint.EXECUTABLE, this.command);
  }
}
