/*
 * Confirmation callback for resetting several submodules. When the dialog is confirmed, resetCache
 * maps every stored entry to its target and runs one SubmoduleResetHeadOperation for all of them
 * under the reset title.
 */
package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

class SubmoduleResetMultipleTask extends OptionHandler2 {
  final Set submodules;
  final OperationHost listener;
  final ActionOptions handler;
  final ActionContext3 context;

  SubmoduleResetMultipleTask(ActionContext3 context, Set submodules, OperationHost listener, ActionOptions handler) {
    this.context = context;
    this.submodules = submodules;
    this.listener = listener;
    this.handler = handler;
  }

  @Override
  protected void resetCache() {
    OperationName name = new OperationName(SubmoduleTexts.resetSubmoduleTitle());
    // The collected list holds one target per entry in the set. All targets are reset by a single
    // operation rather than one operation per submodule.
    this.context.getCommandContext().run(new SubmoduleResetHeadOperation((Collection) this.submodules.stream().map(submodule -> {
      return ((DetailedEntry) submodule).getTarget();
    }).collect(Collectors.toList()), this.listener, this.handler, this.context.getShellScope()), name);
  }
}
