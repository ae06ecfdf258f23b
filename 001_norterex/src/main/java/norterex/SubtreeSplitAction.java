/*
 * Enables subtree split for a resolved, non-empty merge target and opens the split dialog for it.
 * runSplit works out which branch the split should update. A fixed branch leaves out the branch
 * combo, while a candidate list, even an empty one, makes the dialog ask for a branch. The
 * SubtreeSplitJob receives the fixed branch or null, and the executor then falls back to the
 * dialog's selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubtreeSplitAction extends RepositoryActionBase {

  public SubtreeSplitAction(@NotNull ActionContext2 env, @NotNull ActionOptions config) {
    super(env, config);
  }

  public static void runSplit(@NotNull NamedRef2 ref, @NotNull FsPath subtreePath, @NotNull RepositoryInfo repository,
      @NotNull ActionContext3 owner, @NotNull ActionOptions opt) {
    RepoContext4 repoOps = repository.getRefDatabase();

    CommitRef3 branchRef;
    List<CommitRef3> candidates;
    // Example: a remote ref origin/x tracked by exactly one local branch x fixes x; two tracking
    // branches, or none, become the candidates instead. A local ref is used as is, and any other
    // kind of ref gets an empty candidate list.
    if (ref instanceof CommitRef3 commitRef) {
      if (commitRef.hasRemote()) {
        List<CommitRef3> found = new ArrayList<>();
        for (CommitRef3 namedRef : repoOps.getRefs()) {
          final var target = repoOps.getGraph().getUpstreamRef(namedRef);
          if (ref.equals(target)) {
            found.add(namedRef);
          }
        }

        if (found.size() == 1) {
          branchRef = found.getFirst();
          candidates = null;
        }
        else {
          branchRef = null;
          candidates = found;
        }
      }
      else {
        branchRef = commitRef;
        candidates = null;
      }
    }
    else {
      branchRef = null;
      candidates = Collections.emptyList();
    }

    BranchAccess refUpdater = BranchNameFilter.fromRepository(repository);
    SubtreeSplitDialog dialog = SubtreeSplitDialog.createSplitDialog(subtreePath.toRelativeString(), ref, candidates, refUpdater,
        opt.getPreferences(), owner.getShellScope());
    dialog.show(new SubtreeSplitJob(owner, repository, branchRef, dialog, subtreePath));
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    final var repo = context.getRepositoryOrNull();
    if (!hasBranch(repo)) {
      return false;
    }

    BranchNode branch = SubtreeMergeOperation.findMergeTarget(context);
    if (branch == null) {
      return false;
    }

    final var linkSettings = branch.getBranchState();
    return BranchState2.isResolved(linkSettings, true) && !linkSettings.isLocalEmpty();
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
    return isEnabledFor(context);
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    RepositoryInfo repo = context.getRepository();
    BranchNode merge = Assertions.assertNotNull(SubtreeMergeOperation.findMergeTarget(context));

    // Repeats the lookup done in isEnabledFor; requireSingle(true) supplies the subtree path
    // passed to runSplit.
    runSplit(merge.getState(), merge.getBranchState().requireSingle(true), repo, repositoryModel, repositorySettings);
  }
}
