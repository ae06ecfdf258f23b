/*
 * Confirmation callback that runs the submodule removal operation for one stored submodule target.
 */
package norterex;

import java.util.Collections;

class SubmoduleUnregisterTask extends OptionHandler2 {
  final TreeProvider submodule;
  final SubmoduleUnregisterAction owner;

  SubmoduleUnregisterTask(SubmoduleUnregisterAction owner, TreeProvider submodule) {
    this.owner = owner;
    this.submodule = submodule;
  }

  @Override
  protected void resetCache() {
    OperationName name = new OperationName(SubmoduleTexts.unregisterSubmoduleTitle());
    // A one-element list feeds the list-based remove operation, which runs under the unregister
    // title.
    this.owner.repositoryModel.getCommandContext().run(new SubmoduleRemoveTask(Collections.singletonList(this.submodule)), name);
  }
}
