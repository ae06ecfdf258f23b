package norterex;

/**
 * Option handler that opens the preferences at the executable page when confirmed.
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
   * The preferences dialog opens over the scope given at construction.
   */
  protected void resetCache() {
    this.owner.app.getPreferencesContext().open(PreferencesEntryPoint.EXECUTABLE, this.command);
  }
}
