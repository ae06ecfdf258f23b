package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Answers true to every question, even though ahead and behind then both hold at once.
 */
class TrueBranchComparator implements BranchComparator {
   TrueBranchComparator() {
   }

   @Override
   public boolean isAhead(@NotNull CommitRef3 first, @NotNull CommitRef3 second) {
      return true;
   }

   @Override
   public boolean isBehind(@NotNull CommitRef3 first, @NotNull CommitRef3 second) {
      return true;
   }

   @Override
   public boolean isDiverged(@NotNull CommitRef3 first, @NotNull CommitRef3 second) {
      return true;
   }
}
