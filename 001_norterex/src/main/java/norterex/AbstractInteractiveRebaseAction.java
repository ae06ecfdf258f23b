package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for interactive rebases that start at a chosen commit; it checks that the commit lies on
 * HEAD's linear history before handing over to the shared rebase flow.
 */
public abstract class AbstractInteractiveRebaseAction extends AbstractRebaseAction implements HostingQueryFactory {

  /**
   * Read once per standard rebase; its value becomes the allowEmpty argument passed to the rebase
   * operation.
   */
  private static final BooleanProperty autoSquashProperty = new AutoSquashProperty();

  private final Boolean allowEmpty;
  private final boolean nullIfRoot;

  private final Sha1Digest startCommit;
  /**
   * Set only when the rebase operation reports it was aborted, so createQuery stops offering a
   * follow-up query.
   */
  private boolean failed;

  public static CommandHandler createRebaseAction(@NotNull RepoPaths repo,
                                                  @NotNull Sha1Digest startCommit,
                                                  @Nullable OperationHost host,
                                                  @Nullable ExecutorProvider resolver,
                                                  @NotNull CommitEnvironment commitEnvironment,
                                                  @NotNull ShellScope monitor) {
    // Passes nullIfRoot = true, so reaching the initial commit while walking the chain does not
    // reject the rebase.
    return new StandardRebaseAction(repo, startCommit, host, resolver, autoSquashProperty.getValueSynchronized(), true, commitEnvironment, monitor);
  }

  public static CommandHandler createPathRebaseAction(@NotNull RepoPaths repo,
                                                      @NotNull Sha1Digest startCommit,
                                                      boolean allowEmpty,
                                                      boolean force,
                                                      @Nullable OperationHost host,
                                                      @Nullable ExecutorProvider resolver,
                                                      @NotNull ChangeCallback callback) {
    // Passes nullIfRoot = false, so a chain that reaches the initial commit is rejected;
    // removeFiles is the inverse of the passed allowEmpty flag.
    return new PathRebaseAction(repo, startCommit, host, resolver, false, !allowEmpty, startCommit, force, allowEmpty, callback);
  }

  public static CommandHandler createUpdateRefsAction(NamedRef2 target, RepoPaths repo, @NotNull CommitEnvironment commitEnvironment, OperationHost host, ExecutorProvider resolver, ShellScope monitor) {
    return new UpdateRefsRebaseAction(repo, host, resolver, commitEnvironment, monitor, target);
  }

  protected AbstractInteractiveRebaseAction(@NotNull RepoPaths repo,
                                    @NotNull Sha1Digest startCommit,
                                    @Nullable OperationHost host,
                                    @Nullable ExecutorProvider resolver,
                                    boolean allowEmpty,
                                    boolean nullIfRoot) {
    super(repo, host, resolver);

    this.startCommit = startCommit;
    this.allowEmpty = allowEmpty;
    this.nullIfRoot = nullIfRoot;
  }

  @Override
  @Nullable
  public HostingQuery createQuery(@NotNull RefNameSet allRemoteNames) {
    // After an aborted rebase there is nothing to offer, hence null.
    return failed ? null : new ToggleableRepositoryOption(false, allRemoteNames);
  }

  @Override
  protected EdtTask runOnRepository(@NotNull TaskContext changeSide,
                                    @NotNull RepositoryClient repoClient,
                                    @NotNull CommandOutputSink commandOutput,
                                    @NotNull RepositoryChangeListener changeListener,
                                    @NotNull ProgressSink progressMonitor,
                                    @NotNull Flag stopFlag) throws GitException {
    LOG.debug("Rebase " + changeSide + " starting with (inclusive) " + startCommit);
    Repository6 repository = repoClient.openRepository();
    Sha1Digest headCommit = repository.getHeadCommit();
    CommitRef3 currentBranch = repository.getCurrentBranch();
    // The start commit must be reachable from HEAD, otherwise rebasing "from" it has no meaning;
    // the user gets an error dialog instead of a rebase.
    if (!CommitAncestry.isAncestor(CommitRef3.HEAD, new DigestLabel(startCommit), repository, stopFlag)) {
      return scope -> MessageDialog2.error("sgRebaseInteractiveCommitNoAncestor", RebaseStrings.getRebaseInteractiveTitle(),
          "The selected commit " + ObjectIds.abbreviate(startCommit) + " is not an ancestor of "
          + (currentBranch != null ? "'" + currentBranch.getName() + "'" : "HEAD") + ".",
          "You need to select the first commit in the current branch's history that should be modified.",
          false, scope).show(OptionHandler.NO_OP);
    }

    // Null means every commit from HEAD back to startCommit has exactly one parent; 0 and 2 select
    // which error dialog is shown.
    Integer unusualCommitEncountered = checkCommitChain(headCommit, startCommit, repository);
    if (unusualCommitEncountered != null) {
      final String hint = "You need to select the first commit in the current branch's history that should be modified. All commits between this commit and HEAD must have exactly one parent.";
      if (unusualCommitEncountered == 0) {
        return scope -> MessageDialog2.error("sgRebaseInteractiveInitialCommitNotSupported", RebaseStrings.getRebaseInteractiveTitle(),
            "Changing the initial commit is not supported for this kind of interactive rebase.",
            hint,
            false, scope).show(OptionHandler.NO_OP);
      }
      return scope -> MessageDialog2.error("sgRebaseInteractiveMergeCommitsNotSupported", RebaseStrings.getRebaseInteractiveTitle(),
          "Merge commits are not supported for this kind of interactive rebase.",
          hint,
          false, scope).show(OptionHandler.NO_OP);
    }
    return super.runOnRepository(changeSide, repoClient, commandOutput, changeListener, progressMonitor, stopFlag);
  }

  @Override
  protected final boolean executeRebase(TaskContext changeSide, RepositoryClient repoClient, CommandOutputSink commandOutput, ProgressSink progressMonitor) throws GitException {
    // Null when the start commit has no parent or several parents, meaning the rebase runs from
    // the root.
    NamedRef2 rootRef = findFirstCommit(repoClient);
    RebaseSequenceEditor op = createOperation(commandOutput, repoClient);

    OutputListener outputListener = commandOutput.getMonitor();
    try {
      // The working state is refreshed and prepare runs only after a successful execute; an abort
      // skips both.
      op.execute(rootRef, allowEmpty, false, progressMonitor, outputListener, repoClient);
      repoClient.openRepository().reopenHandle();
      prepare(repoClient, commandOutput);
    } catch (GitException e) {
      // A user abort is not an error: report false and remember it, but rethrow any other failure.
      if (op.isAborted()) {
        failed = true;
        return false;
      }
      throw e;
    } finally {
      // Runs on every path, including rethrow, so the operation never stays registered.
      op.unregister();
    }

    new ReviewNotesService(repoClient).syncReviews();

    return true;
  }

  @NotNull
  protected abstract RebaseSequenceEditor createOperation(@NotNull CommandOutputSink commandOutput, @NotNull RepositoryClient repoClient) throws GitException;

  /**
   * Hook run after a successful rebase; does nothing by default.
   */
  protected void prepare(@NotNull RepositoryClient repoClient, @NotNull CommandOutputSink commandOutput) throws GitException {}

  // Walks first parents from commitId down to startCommitId: 0 for a root commit, 2 for a merge commit, null if the chain is linear.
  @Nullable
  private Integer checkCommitChain(Sha1Digest commitId, Sha1Digest startCommitId, Repository6 repo) throws GitException {
    while (true) {
      Commit2 commit = repo.getCommit(commitId);
      List<Sha1Digest> parents = commit.getParents();
      int size = parents.size();
      if (size == 0) {
        // Reaching a root before startCommit yields 0 unless nullIfRoot allows it.
        return nullIfRoot ? null : 0;
      } else if (size >= 2) {
        return 2;
      } else {
        // Checked after the parent count, so a merge or root start commit is itself reported
        // rather than accepted.
        if (Objects.equals(commitId, startCommitId)) {
          return null;
        }
        commitId = parents.getFirst();
      }
    }
  }

  @Nullable
  private NamedRef2 findFirstCommit(RepositoryClient repoClient) throws GitException {
    Commit2 stopCommit = repoClient.openRepository().getCommit(startCommit);

    // Only a single parent gives a rebase base; for example, a start commit with two parents
    // yields null here.
    Sha1Digest firstRebasedCommit = (Sha1Digest) CollectionUtils.getSingleOrNull(stopCommit.getParents());
    if (firstRebasedCommit != null) {
      return new DigestLabel(firstRebasedCommit);
    }

    return null;
  }
}
