/*
 * Scoped operation over a set of entries whose isApplicable step calls the launcher's fetch with
 * the owning action's autoRebase flag and returns fetch's result.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PullSetFilter extends ScopedOperation {
   final PullLauncher filter;
   final PullAction owner;

   PullSetFilter(PullAction owner, Set entries, ActionContext2 repositoryModel, PullLauncher filter) {
      super(entries, repositoryModel);
      this.owner = owner;
      this.filter = filter;
   }

   @Override
   protected boolean isApplicable(@NotNull Set set) {
      return this.filter.fetch(set, this.owner.autoRebase);
   }
}
