/*
 * Confirmation handler for PullCommand's submodule dialog: resetCache runs a BlameCommand over the
 * single task context through the command context, named with the pull-submodule title.
 */
package norterex;

import java.util.Collections;

class PullSubmodulesTask extends OptionHandler2 {
  final ActionContext2 context;
  final TaskContext target;
  final ActionOptions callback;

  PullSubmodulesTask(ActionContext2 context, TaskContext target, ActionOptions callback) {
    super();
    this.context = context;
    this.target = target;
    this.callback = callback;
  }

  @Override
  protected void resetCache() {
    OperationName sp = new OperationName(PullStrings.getPullSubmoduleTitle());
    this.context.getCommandContext().run(
        new BlameCommand(Collections.singletonList(this.target), this.context, this.callback),
        sp
    );
  }
}
