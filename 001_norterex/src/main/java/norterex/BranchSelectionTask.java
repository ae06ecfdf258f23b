/*
 * Schedules Finish Feature for the repository in a branch set: when that repository has a head,
 * the owning command's finisher gets the head, the upstream as base and no name.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class BranchSelectionTask extends ScopedOperation {

  /*wtf:parent*/ final GitFlowBranchCommand owner;

  BranchSelectionTask(
      final GitFlowBranchCommand owner,
      final Set branches,
      final ActionContext2 context
  ) {
    super(branches, context);
    this.owner = owner;
  }

  @Override
  protected boolean isApplicable(@NotNull final Set branches) {
    // Takes the first element as a RepositoryInfo; an empty set throws NoSuchElementException.
    final RepositoryInfo repository = (RepositoryInfo) branches.iterator().next();
    final CommitRef3 head = repository.getHead();
    // A missing head makes the task not applicable, so no finish is started.
    if (head == null) {
      return false;
    }
    owner.finisher.finishFeature(repository, head, repository.getUpstream(), null);
    return true;
  }
}
