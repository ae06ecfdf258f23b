/*
 * Scoped push over the repositories of a Branches view selection. isApplicable gathers branches
 * from the selected branch refs and refs, then passes them, with that repository's push target
 * model, to a new PushDispatcher's pushBranch.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PushTrackingTask extends ScopedOperation {
  final BranchesViewSelection state;
  final PullTrackingAction owner;

  PushTrackingTask(PullTrackingAction owner, Set set, ActionContext2 context, BranchesViewSelection state) {
    super(set, context);
    this.owner = owner;
    this.state = state;
  }

  @Override
  protected boolean isApplicable(@NotNull Set repos) {
    List list = new ArrayList();
    if (this.state.hasAnyBranchRef()) {
      // Both ref kinds come from one Branches view selection, so exactly one repository is
      // expected; the first one is used below.
      Assertions.assertTrue(repos.size() == 1);
      list.addAll(BranchNode.collectBranches((Collection) this.state.getBranchRefs()));
    }

    if (this.state.hasRefs()) {
      Assertions.assertTrue(repos.size() == 1);
      list.addAll(BranchNode.collectBranches((Collection) this.state.getRefs()));
    }

    // Returns false when the selection yields no branches, and then nothing is pushed.
    if (list.size() > 0) {
      PushDispatcher dispatcher = new PushDispatcher(this.owner.repositoryModel, this.owner.repositorySettings, this.owner.fetchContext);
      RepositoryInfo repository = (RepositoryInfo)repos.iterator().next();
      dispatcher.pushBranch(repository, list, this.owner.options.create(repository));
      return true;
    } else {
      return false;
    }
  }
}
