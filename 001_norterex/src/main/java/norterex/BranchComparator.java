/*
 * Compares two commit refs as ahead, behind or diverged, and any check may throw Cancellation. The
 * two shared constants give a fixed false or a fixed true for every pair.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface BranchComparator {
   BranchComparator alwaysFalse = new FalseBranchComparator();
   BranchComparator alwaysTrue = new TrueBranchComparator();

   boolean isAhead(@NotNull CommitRef3 first, @NotNull CommitRef3 second) throws Cancellation;

   boolean isBehind(@NotNull CommitRef3 first, @NotNull CommitRef3 second) throws Cancellation;

   boolean isDiverged(@NotNull CommitRef3 first, @NotNull CommitRef3 second) throws Cancellation;
}
