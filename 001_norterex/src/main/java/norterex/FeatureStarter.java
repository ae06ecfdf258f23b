/*
 * Coordinates starting a feature: it decides whether the action applies and refuses empty
 * repositories. A lone main branch is checked for divergence from its remote, and the user is
 * warned about switching away with local changes. Then FeatureStartDialog is opened and a
 * FeatureStartOperation is queued. Dialog work goes through the workspace's setStatusSource, whose
 * lambda does the Git reads and returns a function that shows the UI. One ObjectHolder per starter
 * serves every dialog as its default name source.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeatureStarter {

  @NotNull
  private final ObjectHolder state = new ObjectHolder();

  public boolean allowsDirectStart(@NotNull GitFlowState flowState, @NotNull RepositoryInfo repository) {
    // Also applies to an empty repository, which rejectEmptyRepository then reports.
    if (flowState.hasStage(FlowStage.start)) {
      return true;
    }
    return FeatureStarter.hasNoCommits(repository);
  }

  /**
   * Returns true after scheduling a warning, telling the caller to stop.
   */
  public boolean rejectEmptyRepository(@NotNull RepoContext repo, @NotNull ShellScope sc) {
    if (FeatureStarter.hasNoCommits(repo.getRepository())) {
      MessageDialogs.showWarningLater("stdFeatureStartEmptyRepository", "Start a new feature", "A feature can't be started in an empty repository.", "To start a feature, the main branch of your repository has to be created first. Usually, creating an initial commit with e.g. a 'README' file is a good idea.", false, sc, new ComponentKind[0]);
      return true;
    }
    return false;
  }

  public void start(@Nullable Sha1Digest startCommit, @NotNull GitFlowState flowState, @NotNull RepoContext repo, @NotNull ActionContext ac, @NotNull ShellScope sc) {
    Set suggestions = flowState.getSuggestions();
    RepositoryRefresher refresher = ac.getWorkspace();
    RefSelector refSelector = repo.getStatusCounts();
    RepositoryInfo repository = repo.getRepository();
    FeatureStarter.startAfterCheck(startCommit, repository, flowState, ac, () -> {
      // Local changes only matter when HEAD is not on a main branch, since starting then switches
      // commits; a null refSelector means no prompt.
      if (!FeatureStarter.isOnMainBranch(repository, flowState) && refSelector != null && refSelector.hasLocalChanges()) {
        // Confirming the prompt re-enters through StartFeatureRetry with the same arguments.
        new OptionDialog("stdFeatureStartNotOnMainBranchesAndLocalChanges", "Start a new feature", "Do you want to switch to a different branch despite having local changes?", "Your working tree currently has local modifications, and you are not currently on the main branch. Initiating a new feature now will require switching commits, which can potentially fail due to the presence of local changes.\n\nThe recommended course of action is either to commit your local changes (if they pertain to the current branch) or stash them away in order to have a clean working tree before starting a new feature.", "Switch Anyway", true, sc).show(new StartFeatureRetry(this, startCommit, flowState, repo, ac, suggestions, refresher));
      } else {
        this.startWithTargets(startCommit, flowState, repo, ac, suggestions, refresher, suggestions);
      }
    });
  }

  final void startWithTargets(@Nullable Sha1Digest startCommit, @NotNull GitFlowState flowState, @NotNull RepoContext repo, @NotNull ActionContext ac, Set suggestions, RepositoryRefresher refresher, Set mainBranches) {
    // The lambda picks the main branch to preselect from commit history and returns a function
    // that builds the dialog.
    refresher.setStatusSource((tc, pm, fe, sc) -> {
      CommitNet commitNet = repo.getUpstream();
      // An explicit start commit takes precedence over HEAD when picking the closest main branch.
      Sha1Digest currentHead = startCommit != null ? startCommit : repo.getRepository().getHeadId();
      CommitRelation closest = currentHead != null && commitNet != null ? (CommitRelation)commitNet.execute(c -> FeatureStarter.findClosestMain(currentHead, suggestions, c)) : null;
      // Falls back to the flow's selected branch when no closest main is found, including when
      // HEAD or the upstream net is missing.
      CommitRelation target = closest != null ? closest : flowState.getSelected();
      return msc -> new FeatureStartDialog(startCommit, flowState, mainBranches, target, this.state, ac.getUiContext().getEditorPair().getFirst(), msc, (Consumer<CacheKey>) key -> {
            CommitRef3 branch = Assertions.requireNotNull((CommitRef3)key.first);
            CommitRelation commit = Assertions.requireNotNull((CommitRelation)key.second);
            Runnable runnable = Assertions.requireNotNull((Runnable)key.third);
            Consumer consumer = mainBranch -> refresher.registerCommand(new FeatureStartOperation(this, repo.getRepository(), startCommit, (CommitRelation)mainBranch, branch, suggestions, ac), new OperationName("Start Feature"));
            // A single main branch was already checked in startAfterCheck; with several, the
            // chosen one is checked now, and the new branch name appears in the prompt.
            if (suggestions.size() == 1) {
              // The dialog's finishing Runnable runs before the operation is registered.
              runnable.run();
              consumer.accept(commit);
            } else {
              FeatureStarter.checkMainDivergence(repo.getRepository(), commit, branch, ac, () -> {
                runnable.run();
                consumer.accept(commit);
              });
            }
          }).show(OptionHandler.NO_OP);
    });
  }

  /**
   * Picks the main branch whose commits differ least from currentHead, counting the commits on
   * both sides of the comparison. Ties go to the name earlier in BRANCH_ORDER: counts of 3 for
   * "main" and 3 for "develop" pick "develop", while a count of 2 beats both. An empty set yields
   * null.
   */
  @Nullable
  private static CommitRelation findClosestMain(@NotNull Sha1Digest currentHead, @NotNull Set mainBranches, @NotNull RepositoryView repository) throws GitException {
    RepoContext4 refContext = repository.getRefStore();
    MultiMap commitMap = MultiMap.newSetMultimap();
    Pair best = null;
    for (CommitRelation main : (Set<CommitRelation>) mainBranches) {
      CommitComparator comparator = repository.getStatus();
      comparator.addLeftCommit(currentHead);
      FeatureStarter.addBranchCommits(main, refContext, comparator, commitMap);
      List left = new ArrayList<>();
      List right = new ArrayList<>();
      comparator.collectComparison(left, right, null, true);
      int aheadBehind = left.size() + right.size();
      // The current best is replaced only by a smaller count, or by an equal count whose name
      // sorts earlier.
      if (best != null && aheadBehind >= (Integer)best.second && (aheadBehind != (Integer)best.second || FeatureStartDialog.BRANCH_ORDER.compare((Object)main, best.first) >= 0)) continue;
      best = new Pair((Object)main, (Object)aheadBehind);
    }
    return best != null ? (CommitRelation)best.first : null;
  }

  private static void addBranchCommits(@NotNull CommitRelation main, @NotNull RepoContext4 refs, @NotNull CommitComparator comparator, @NotNull MultiMap commitMap) {
    // Every commit ref of the main branch that resolves is added to the right side; refs that
    // don't resolve are skipped.
    for (CommitRef3 branch : (Set<CommitRef3>) main.getAllCommits()) {
      Sha1Digest id = refs.lookupValue(branch);
      if (id == null) continue;
      comparator.addRightCommit(id);
      commitMap.put(id, main);
    }
  }

  private static boolean hasNoCommits(@NotNull RepositoryInfo repository) {
    // Empty means no HEAD commit and no refs at all.
    return repository.getHeadId() == null && repository.getRefDatabase().getRefs().isEmpty();
  }

  private static void startAfterCheck(@Nullable Sha1Digest startCommit, RepositoryInfo repository, GitFlowState flowState, ActionContext ac, Runnable runnable) {
    Set suggestions = flowState.getSuggestions();
    // Only the single-main case with no explicit start commit is checked here; every other case
    // goes straight on.
    if (suggestions.size() == 1 && startCommit == null) {
      FeatureStarter.checkMainDivergence(repository, (CommitRelation)suggestions.iterator().next(), null, ac, runnable);
    } else {
      runnable.run();
    }
  }

  /**
   * Runs runnable at once when the main branch's parents haven't diverged. Otherwise it merges
   * them for comparison and either reports a diverged main or, when local is only ahead, asks to
   * move the local commits into the feature branch, running runnable on confirmation.
   */
  private static void checkMainDivergence(RepositoryInfo repository, CommitRelation main, @Nullable CommitRef3 branch, ActionContext ac, Runnable runnable) {
    if (!main.hasDivergentParents(repository.getRefDatabase())) {
      runnable.run();
    } else {
      ac.getWorkspace().setStatusSource((tc, pm, fe, sc) -> {
        MergeOutcome outcome;
        // The client is closed by try-with-resources before any dialog is built.
        try (RepositoryClient client = tc.createClientEnvironment(repository)) {
          GitRepository repo = client.openRepository().getHandle();
          Repository4 refStore = Repository4.read(repo, true);
          outcome = Assertions.requireNotNull(main.mergeWith(repository.getRefDatabase(), ComparatorFactory.create(refStore, Set.of(), repo)));
        }
        String localName = Assertions.requireNotNull(main.getParent1()).getDisplayName();
        String remoteName = Assertions.requireNotNull(main.getParent2()).getDisplayName();
        // Any outcome other than ahead blocks the start.
        if (outcome.result != AheadBehindStatus.ahead) {
          return msc -> MessageDialogs.showWarningLater("stdFeatureStartMainBranchDiverged", "Start a new feature", "Can't start feature from diverged main branch.", "Local branch '" + localName + "' is diverged from remote branch '" + remoteName + "'.", false, msc, new ComponentKind[0]);
        }
        return msc -> {
          String featureLabel = branch != null ? "the feature branch '" + branch.getNameWithoutRemote() + "'" : "a feature branch";
          new OptionDialog("stdFeatureStartMainBranchAhead", "Start a new feature", "Do you want to move your local commits into a feature branch?", "Local branch '" + localName + "' is ahead of remote branch '" + remoteName + "'.\n\nYour local commits will be moved into " + featureLabel + " and '" + localName + "' will be reset to '" + remoteName + "'.\n\nIf these local commits should actually go directly to '" + localName + "', click " + UiStrings.cancelLabel() + " and Push before starting the new feature.", "Move into Feature Branch", false, sc).show(new RunAction(runnable));
        };
      });
    }
  }

  private static boolean isOnMainBranch(RepositoryInfo repository, GitFlowState flowState) {
    // With no HEAD commit, nothing can be on a main branch.
    Sha1Digest currentHead = repository.getHeadId();
    if (currentHead == null) {
      return false;
    }
    for (CommitRelation commit : flowState.getSuggestions()) {
      // True as soon as HEAD equals the head of any suggested main branch.
      if (!Objects.equals(commit.requireHead(repository.getRefDatabase()), currentHead)) continue;
      return true;
    }
    return false;
  }
}
