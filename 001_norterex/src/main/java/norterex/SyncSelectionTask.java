/*
 * Scoped operation that starts the sync chain for a set of repositories once all their heads are
 * valid. It passes the owner's two order flags through to syncNext along with a fresh empty map.
 */
package norterex;

import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SyncSelectionTask extends ScopedOperation {
  final boolean pushFirst;
  final boolean pullFirst;
  final SyncRepositoriesAction owner;

  SyncSelectionTask(SyncRepositoriesAction owner, Set set, ActionContext2 environment, boolean pushFirst, boolean pullFirst) {
    this.owner = owner;
    this.pushFirst = pushFirst;
    this.pullFirst = pullFirst;
    super(set, environment);
  }

  @Override
  protected boolean isApplicable(@NotNull Set set) {
    ShellScope shellScope = this.owner.repositoryModel.getShellScope();
    // With any invalid head, syncNext is not called and no sync starts.
    if (!RepositoryActionBase.allHeadsValid(set, SyncStrings.getSyncLabel(), shellScope)) {
      return true;
    }
    else {
      this.owner.syncNext(set.iterator(), shellScope, new HashMap(), this.pushFirst, this.pullFirst);
      return true;
    }
  }
}
