/*
 * Scoped operation over the pull roots gathered by PullCommand; isApplicable passes the set to
 * PullLauncher.pull and returns its answer.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PullRootsOperation extends ScopedOperation {
  final PullLauncher filter;

  PullRootsOperation(PullCommand pullCommand, Set set, ActionContext2 context, PullLauncher operation) {
    super(set, context);
    this.filter = operation;
  }

  @Override
  protected boolean isApplicable(@NotNull Set set) {
    return this.filter.pull(set);
  }
}
