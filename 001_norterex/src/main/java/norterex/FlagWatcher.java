/*
 * Action that is enabled only while its ObservableFlag is pending, and that raises that flag when
 * executed.
 */
package norterex;

class FlagWatcher extends Action {
  final ObservableFlag flag;

  FlagWatcher(ObservableFlag flag) {
    this.flag = flag;
  }

  @Override
  protected boolean isEnabled() {
    return super.isEnabled() && flag.isPending();
  }

  @Override
  protected void execute() {
    this.flag.raise();
  }
}
