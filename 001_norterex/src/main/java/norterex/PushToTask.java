/*
 * Handler for the Push To dialog: on confirmation it takes the dialog's push requests, registers
 * them under action.pushTo, and runs them as a PushTask with a push progress monitor.
 */
package norterex;

class PushToTask extends OptionHandler2 {
  final PushToRefDialog dialog;
  final ShellScope menuContext;
  final PushDispatcher dispatcher;

  PushToTask(PushDispatcher dispatcher, PushToRefDialog dialog, ShellScope menuContext) {
    super();
    this.dispatcher = dispatcher;
    this.dialog = dialog;
    this.menuContext = menuContext;
  }

  @Override
  protected void resetCache() {
    PushRequests requests = this.dialog.getPushTask();
    requests.registerRefs("action.pushTo", this.dispatcher.uiContext);
    this.dispatcher.context.getCommandContext().run(
        new PushTask(requests, this.menuContext),
        PushAction.createProgressMonitor("Push", "git.push", this.dispatcher.uiContext.getOptionStore(), false)
    );
  }
}
