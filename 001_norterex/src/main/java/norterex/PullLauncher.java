/*
 * Starts pull and fetch. It resolves remotes for the chosen repositories, asks the user where
 * needed, and turns the resulting PullOptions into a FetchOperation executed by the command
 * context. pull and fetch both begin with collectTargets. A pull of one repository goes through
 * pullFromRemotes and PullDialog, while several go to PullDialog.chooseFetchOrPull. Every path
 * that runs an operation ends in submit, which also builds the status text.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullLauncher
{
  /**
   * Package-visible so AddRemoteAction can pass a repository to pushNow.
   */
  final PushTargetService repositoryManager;
  private final ActionContext2 context;
  private final ActionOptions application;
  private final MutableRegistry executor;
  private final BranchStateStore dataStore;

  public PullLauncher(PushTargetService repositoryManager, ActionContext2 context, ActionOptions application, @NotNull MutableRegistry executor, BranchStateStore dataStore)
  {
    this.repositoryManager = repositoryManager;
    this.context = context;
    this.application = application;
    this.executor = executor;
    this.dataStore = dataStore;
  }

  /**
   * Returns true on every path shown, whether or not anything is pulled.
   */
  public boolean pull(@NotNull Set repositories)
  {
    final ShellScope shellScope = this.context.getShellScope();
    final Map target = this.collectTargets(repositories, shellScope);
    // Null means a single repository had no remotes and the no-remote dialog was already shown.
    if (target == null) {
      return true;
    }
    // Empty only with several repositories, none of which has a remote.
    if (target.isEmpty()) {
      this.showNoRemoteDialog(repositories, shellScope);
      return true;
    }
    if (target.size() == 1) {
      final RepositoryInfo repository = (RepositoryInfo) target.keySet().iterator().next();
      return this.pullFromRemotes(repository, ((PullTarget) target.get(repository)).remotes);
    }
    PullDialog.chooseFetchOrPull(target, shellScope, this.application.getPreferences(), (Consumer<PullOptions>) options -> this.submit(options));
    return true;
  }

  /**
   * Fetches without a dialog. With useTrackedRemote, each repository maps to the remote of the
   * branch configured for its head, or to null when there is no head or no such branch; otherwise
   * every value is null.
   */
  public boolean fetch(@NotNull Set repositories, boolean useTrackedRemote)
  {
    final ShellScope shellScope = this.context.getShellScope();
    final Map target = this.collectTargets(repositories, shellScope);
    if (target == null) {
      return true;
    }
    if (target.isEmpty()) {
      this.showNoRemoteDialog(repositories, shellScope);
      return true;
    }

    final Map map = new HashMap<>();
    final Iterator iterator = target.keySet().iterator();
    while (iterator.hasNext()) {
      final RepositoryInfo repository = (RepositoryInfo) iterator.next();
      Remote remote = null;
      if (useTrackedRemote) {
        final CommitRef3 head = repository.getHead();
        final RemoteConfig repo = repository.getGitRepo();
        final RefLink branch = head != null ? repo.findBranch(head) : null;
        remote = branch != null ? branch.getRemote() : null;
      }
      map.put(repository, remote);
    }
    // Fetch only: rebase null, updateTags false and rememberDefault false.
    this.submit(new PullOptions(map, false, null, Boolean.valueOf(false), false));
    return true;
  }

  /**
   * Does nothing when the repository has no GitConfig from getTagInfo. Otherwise the callback
   * given to PullModeDialog.configureThenRun opens PullDialog, whose options go to submit.
   */
  public boolean pullFromRemotes(RepositoryInfo repository, List remotes)
  {
    final ShellScope shellScope = this.context.getShellScope();
    final GitConfig tagInfo = repository.getTagInfo();
    if (tagInfo == null) {
      return true;
    }

    PullModeDialog.configureThenRun(tagInfo, shellScope, () -> PullDialog.show(repository, remotes, tagInfo, this.application.getPreferences(), shellScope, (Consumer<PullOptions>) options -> this.submit(options)));
    return true;
  }

  /**
   * Fetches one repository from the given remote without a dialog; rebase and updateTags are null.
   */
  public boolean pullRepository(@NotNull RepositoryInfo repository, @NotNull Remote remote)
  {
    this.submit(new PullOptions(Collections.singletonMap(repository, remote), false, null, null, false));
    return true;
  }

  /**
   * Repository settings and the specific status label are used only when the map holds exactly one
   * repository. With several, repositorySettings is null, so the label is the generic pull text
   * and the submodule flag passed is true.
   */
  private void submit(@NotNull PullOptions options)
  {
    final Map repositoryMap = options.repositoryMap;
    RepositoryInfo repository = null;
    if (repositoryMap.size() == 1) {
      repository = (RepositoryInfo) repositoryMap.keySet().iterator().next();
    }
    final GitConfig repositorySettings = repository != null ? repository.getTagInfo() : null;
    final Boolean rebase = options.rebase;
    final Boolean updateTags = options.updateTags;
    final boolean rememberDefault = options.rememberDefault;
    final String statusText = getPullStatusText(repositorySettings, options.pull, rebase, repository);
    final FetchOperation operation = new FetchOperation(repositoryMap, options.pull, rebase, this.context, this.application, updateTags, rememberDefault, repositorySettings == null || SubmodulesUpdater.canUpdateSubmodules(repositorySettings), this.executor, this.dataStore, this.context.getShellScope());
    final OperationName operationName = new OperationName(statusText);
    operationName.setContext(OutputPatterns.forCheckout("pull", this.application.getOutputKind()));
    this.context.getCommandContext().execute(operation, operationName);
  }

  /**
   * For one repository it delegates to collectTarget, which may return null. For several,
   * repositories without remotes are skipped silently, and each other one gets a PullTarget
   * holding the remote chosen by pickRemote together with the full list.
   */
  @Nullable
  private Map collectTargets(Set repositories, ShellScope shellScope)
  {
    final Map map;
    if (repositories.size() == 1) {
      final RepositoryInfo repository = (RepositoryInfo) repositories.iterator().next();
      map = this.collectTarget(repository, shellScope);
    } else {
      final Map targets = new HashMap<>();
      final Iterator iterator = repositories.iterator();
      while (iterator.hasNext()) {
        final RepositoryInfo repository = (RepositoryInfo) iterator.next();
        final RemoteConfig gitRepo = repository.getGitRepo();
        final List remotes = RemoteRefUtil.collectRemotes(gitRepo);
        if (remotes.isEmpty()) {
          continue;
        }
        final RemoteRefs remoteRefs = ConfiguredRemoteResolver.pickRemote(repository.getHead(), gitRepo, remotes, false);
        targets.put(repository, new PullTarget(remoteRefs, remotes));
      }
      map = targets;
    }
    return map;
  }

  @Nullable
  private Map collectTarget(RepositoryInfo repository, ShellScope shellScope)
  {
    final List remotes = RemoteRefUtil.collectRemotes(repository.getGitRepo());
    Map map;
    if (remotes.isEmpty()) {
      this.showNoRemoteDialog(Collections.singleton(repository), shellScope);
      map = null;
    } else {
      // No preselected remote here; PullDialog makes the choice from the list.
      map = new HashMap<>(Collections.singletonMap(repository, new PullTarget(remotes)));
    }
    return map;
  }

  /**
   * For exactly one repository it offers Add Remote, which AddRemoteAction handles; for any other
   * count it shows a plain warning.
   */
  private void showNoRemoteDialog(Set repositories, ShellScope shellScope)
  {
    if (repositories.size() != 1) {
      final MessageDialog2 dialog = MessageDialog2.warn("sgPullNoRemoteRepository", PullStrings.getPullActionName(), PullStrings.getNoRemoteMessage(), PullStrings.getNoRemoteHint(), false, shellScope);
      dialog.show(OptionHandler.NO_OP);
    } else {
      final RepositoryInfo repository = (RepositoryInfo) repositories.iterator().next();
      final OptionDialog dialog = new OptionDialog("sgPullNoRemoteRepository", PullStrings.getPullActionName(), PullStrings.getNoRemoteMessage(), PullStrings.getNoRemoteHint(), "Add Remote", false, shellScope);
      dialog.show(new AddRemoteAction(this, repository));
    }

  }

  /**
   * Uses the fetch label for fetch only, and the generic pull text when there are no settings or
   * the head has no configured branch. Otherwise it names the strategy that chooseStrategy picks
   * from settings, branch, head, upstream and the rebase override; for example, REBASE gives the
   * rebase label.
   */
  private static String getPullStatusText(@Nullable GitConfig repositorySettings, boolean pull, @Nullable Boolean rebase, @Nullable RepositoryInfo repository)
  {
    String pullRebaseLabel;
    if (!pull) {
      pullRebaseLabel = PullStrings.getFetchLabel();
    } else if (repositorySettings == null) {
      pullRebaseLabel = PullStrings.getPullMenuText();
    } else {
      final RemoteConfig gitRepo = repository != null ? repository.getGitRepo() : null;
      final CommitRef3 repositoryHead = repository != null ? repository.getHead() : null;
      final RefLink refLink = gitRepo != null && repositoryHead != null ? gitRepo.findBranch(repositoryHead) : null;
      if (refLink == null) {
        pullRebaseLabel = PullStrings.getPullMenuText();
      } else {
        final IntegrationType strategy = PullIntegrator.chooseStrategy(repositorySettings, refLink, repositoryHead, repository.getUpstream(), rebase);
        if (strategy == IntegrationType.MERGE_COMMIT) {
          pullRebaseLabel = PullStrings.getPullMergeLabel();
        } else if (strategy == IntegrationType.MERGE) {
          pullRebaseLabel = PullStrings.getPullMergeNoCommitLabel();
        } else {
          Assertions.assertTrue(strategy == IntegrationType.REBASE);
          pullRebaseLabel = PullStrings.getPullRebaseLabel();
        }
      }
    }

    return pullRebaseLabel;
  }

}
