package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers the current temp branch before a checkout, so it can be deleted afterwards.
 */
final class TempBranchCleanup
{
  final @Nullable CommitRef3 tempBranch;
  private final RepositoryClient context;

  /**
   * Returns a cleanup that does nothing unless every check passes: auto-delete is on, a prefix is
   * configured, the current branch has the prefix, it has no upstream, and it is reachable from
   * another branch.
   */
  public static @NotNull TempBranchCleanup createFor(@NotNull RepositoryClient context)
    throws GitException
  {
    if (!CheckoutAction.autoDeleteTempBranchProp.getValueSynchronized())
    {
      // Auto-deleting temp branches is disabled.
      return new TempBranchCleanup(null, context);
    }

    final Repository6 handle = context.openRepository();
    final GitConfig config = GitConfig.forRepository(handle);
    // A missing config value is treated as an empty prefix, which turns the feature off.
    final String tempPrefix = StringUtils.nullToEmpty(config.getValue(ConfigKey.NORTEREX_PREFIX_ADD_TEMP_BRANCH));

    if (tempPrefix.isEmpty())
    {
      // No temp branch prefix, thus also no auto-deletion of temp branches.
      return new TempBranchCleanup(null, context);
    }

    final CommitRef3 current = handle.getCurrentBranch();
    if (current == null || !current.getNameWithoutRemote().startsWith(tempPrefix))
    {
      // Current branch is no temp branch, or not on any branch.
      return new TempBranchCleanup(null, context);
    }

    // Check whether current branch has an upstream.
    if (RemoteConfig.load(handle).getUpstreamRef(current) != null)
    {
      // A temp branch with an upstream is kept.
      return new TempBranchCleanup(null, context);
    }

    // At this point, we know we're on a temp branch.
    // Compare its commit against the commits of the other branches.
    final GitRepository repository = handle.getHandle();
    final Repository4 data = Repository4.read(repository, true);
    final CommitComparator comparator = ComparatorFactory.create(data, Set.of(), repository).createComparator();
    boolean hasTempBranch = false;
    // The other branch heads go on the left and the current temp branch head goes on the right.
    // The comparator then decides whether the temp commit shares history with the other branches.
    for (final CommitRef3 ref : data.getRefNames())
    {
      if (!ref.isBranch())
      {
        continue;
      }

      final Sha1Digest sha1 = data.getId(ref);
      if (!ref.equals(current))
      {
        comparator.addLeftCommit(sha1);
      }
      else
      {
        comparator.addRightCommit(sha1);
        hasTempBranch = true;
      }
    }

    // The current branch was not found among the loaded refs, so its commit is unknown.
    if (!hasTempBranch) throw new GitException("Could not determine commit for '"+current.getNameWithoutRemote()+"'.",
                                               "This is unexpected. Did you remove the branch outside of NorteRex?");

    if (!comparator.hasCommonAncestor())
    {
      // Not reachable from any other branch: keep it.
      CheckoutAction.LOG.debug("Keeping temp branch '"+current.getNameWithoutRemote()+"' because it's not reachable from any other branch.");
      return new TempBranchCleanup(null, context);
    }

    CheckoutAction.LOG.debug("Deleting temp branch '"+current.getNameWithoutRemote()+"'.");
    return new TempBranchCleanup(current, context);
  }

  public TempBranchCleanup(@Nullable CommitRef3 tempBranch, @NotNull RepositoryClient context)
  {
    this.tempBranch = tempBranch;
    this.context = context;
  }

  public void deleteTempBranch(@NotNull OutputListener output)
    throws GitException
  {
    // A null tempBranch means the branch is kept, so there is nothing to delete.
    if (tempBranch == null) return;

    final BranchDeleteCommand deleteCommand = context.createBranchDeleteCommand();
    deleteCommand.delete(tempBranch, output);
  }
}
