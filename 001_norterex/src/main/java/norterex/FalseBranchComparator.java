/*
 * Answers false to every ahead, behind and diverged check and never throws Cancellation; it backs
 * BranchComparator.alwaysFalse.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FalseBranchComparator implements BranchComparator {
   FalseBranchComparator() {
   }

   @Override
   public boolean isAhead(@NotNull CommitRef3 first, @NotNull CommitRef3 second) {
      return false;
   }

   @Override
   public boolean isBehind(@NotNull CommitRef3 first, @NotNull CommitRef3 second) {
      return false;
   }

   @Override
   public boolean isDiverged(@NotNull CommitRef3 first, @NotNull CommitRef3 second) {
      return false;
   }
}
