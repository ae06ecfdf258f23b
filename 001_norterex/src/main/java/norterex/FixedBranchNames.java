/*
 * Gives BranchNameFilter a fixed list of refs and a current branch, set at construction; the base
 * class's name checks and suggestions read these fields instead of querying the repository.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FixedBranchNames extends BranchNameFilter
{
  final List<? extends CommitRef3> branches;
  final CommitRef3 currentBranch;

  FixedBranchNames(final List<? extends CommitRef3> branches, final CommitRef3 currentBranch)
  {
    this.branches = branches;
    this.currentBranch = currentBranch;
  }

  @Override
  protected @NotNull Collection getBranches2()
  {
    return branches;
  }

  @Override
  protected @Nullable CommitRef3 getCurrentBranch()
  {
    return currentBranch;
  }
}
