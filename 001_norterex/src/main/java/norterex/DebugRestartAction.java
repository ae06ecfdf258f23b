/*
 * Action labeled with the debug-restart name; executing it asks the app restarter to check, and it
 * starts in the off state.
 */
package norterex;

import com.miratra.norterex.AppContext;

class DebugRestartAction extends Action {
  final AppContext context;

  DebugRestartAction(AppContext context) {
    this.context = context;
    setText(this.context.getActionNamer().nameOf(com.miratra.norterex.ActionIds.debugRestart));
    setState(ActionState.off);
  }

  @Override
  protected void execute() {
    context.getAppRestarter().check();
  }
}
