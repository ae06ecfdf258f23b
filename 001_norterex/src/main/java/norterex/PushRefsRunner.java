package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes the selected refs of the repository, once it is known to still exist.
 */
final class PushRefsRunner extends ScopedOperation {
  final PushToRemoteHandler owner;
  final RepositoryInfo repository;
  final BranchesViewSelection refState;

  PushRefsRunner(PushToRemoteHandler owner, RepositoryInfo repository, ActionContext2 context, BranchesViewSelection refState) {
    super(Collections.singleton(repository), context);
    this.owner = owner;
    this.repository = repository;
    this.refState = refState;
  }

  @Override
  protected boolean isApplicable(@NotNull Set repositories) {
    this.owner.pushRefs(this.repository, this.refState);
    return true;
  }
}
