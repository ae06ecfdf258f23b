/*
 * Confirmation callback for resetting one submodule. It runs the same SubmoduleResetHeadOperation
 * as the multiple-entry task.
 */
package norterex;

import java.util.Collections;

class SubmoduleResetTask extends OptionHandler2 {
  final DetailedEntry submodule;
  final OperationHost listener;
  final ActionOptions handler;
  final ActionContext3 context;

  SubmoduleResetTask(ActionContext3 context, DetailedEntry submodule, OperationHost listener, ActionOptions handler) {
    this.context = context;
    this.submodule = submodule;
    this.listener = listener;
    this.handler = handler;
  }

  @Override
  protected void resetCache() {
    OperationName name = new OperationName(SubmoduleTexts.resetSubmoduleTitle());
    // The single target is wrapped in a singleton collection so the multi-target operation can be
    // reused unchanged.
    this.context.getCommandContext().run(new SubmoduleResetHeadOperation(Collections.singleton(submodule.getTarget()), this.listener, this.handler, this.context.getShellScope()), name);
  }
}
