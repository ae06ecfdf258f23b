/*
 * Option handler that runs RemoveFilesTask for one tree entry with the flag set to true, so
 * removeFiles also deletes the entry's existing local files.
 */
package norterex;

import java.util.Collections;

class RemoveUntrackedConfirmAction extends OptionHandler2 {
  final TreeProvider entry;
  final RemoveAction owner;

  RemoveUntrackedConfirmAction(RemoveAction owner, TreeProvider entry) {
    this.owner = owner;
    this.entry = entry;
    super();
  }

  @Override
  protected void resetCache() {
    this.owner.repositoryModel.getCommandContext().execute(new RemoveFilesTask(Collections.singletonList(this.entry), true), new OperationName("Remove"));
  }
}
