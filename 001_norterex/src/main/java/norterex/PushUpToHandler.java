/*
 * Implements "Push Up To": pushing the current branch to a selected commit. isApplicable judges
 * the commit from the sync status already cached on the history entry. pushUpTo submits a
 * background command that rebuilds the commit graph and sync status before deciding again, so
 * stale information is caught. It then resolves the remote and target branch and asks a
 * confirmation that matches the case. It finally returns a callback that queues the push, forced
 * with lease for the reset and diverged cases. Both paths decide through resolvePushAction and
 * read the static allow-any-commit option.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushUpToHandler
{
  /**
   * Shared by every handler; each decision reads it synchronized at that moment.
   */
  private static final BooleanProperty allowAnyCommitOption = new PushUpToAllowAnyCommitOption();

  private final NetProvider repository;
  private final ActionContext3 repositoryManager;
  private final ActionOptions settings;

  /**
   * Decision table: AHEAD and diverged gives diverged only if any commit is allowed or the
   * factory's policy allows modification, otherwise inapplicable. AHEAD and not diverged gives
   * fastforward. In any other state, reset requires allowAnyCommit plus a null status or a commit
   * that isn't the remote head. Example: state not AHEAD, allowAnyCommit true, commit not at
   * remote head gives reset; the same with allowAnyCommit false gives inapplicable.
   */
  public static PushOutcome resolvePushAction(@Nullable CommitSyncStatus syncStatus, @NotNull IgnoreFactory whitespacePolicy, boolean hasCommitMessageHook, boolean allowAnyCommit)
  {
    if (syncStatus != null && syncStatus.getState() == SyncState.AHEAD)
    {
      if (syncStatus.isDiverged())
      {
        if (allowAnyCommit || whitespacePolicy.create(hasCommitMessageHook).isModifyAllowed())
          return PushOutcome.diverged;
        else
          return PushOutcome.inapplicable;
      }
      else
        return PushOutcome.fastforward;
    }
    else
    {
      // A null status counts as not at the remote head, so with the option on an unknown commit
      // can still be reset to.
      if (allowAnyCommit && (syncStatus == null || !syncStatus.isAtRemoteHead()))
        return PushOutcome.reset;
      else
        return PushOutcome.inapplicable;
    }
  }

  public PushUpToHandler(@NotNull NetProvider repository, @NotNull ActionContext3 repositoryManager, @NotNull ActionOptions settings)
  {
    this.repository = repository;
    this.repositoryManager = repositoryManager;
    this.settings = settings;
  }

  public boolean isApplicable(@NotNull CommitSelectionProvider commitSource)
  {
    HistoryEntry entry = commitSource.getSelectedCommit();
    if (entry == null)
      return false;

    RepositoryInfo repo = entry.getRepository();
    // Repositories whose validity isn't VALID never offer the action.
    if (repo.getValidity() != ValidityStatus.VALID)
      return false;

    CommitSyncStatus syncStatus = entry.getSyncStatus();
    // The head, credentials and config are matched against the change filter, and the result picks
    // the policy the hook registry creates.
    boolean hasCommitMessageHook = repositoryManager.getChangeFilter().matchesRef(repo.getHead(), repo.getCredentials(), repo.getConfig());

    PushOutcome outcome = resolvePushAction(syncStatus, settings.getHookRegistry(), hasCommitMessageHook, allowAnyCommitOption.getValueSynchronized());
    return outcome != PushOutcome.inapplicable;
  }

  public void pushUpTo(@NotNull CommitSelectionProvider commitSource)
  {
    // Requires a selected commit; callers are expected to check isApplicable first.
    HistoryEntry entry = Assertions.requireNotNull(commitSource.getSelectedCommit());
    // The command returns either null, which ends silently, or a callback that runs with a dialog
    // scope.
    repositoryManager.getCommandContext().submit((clientFactory, frame, provider, scope) -> {
      RepositoryInfo repo = entry.getRepository();
      CommitRef3 branch = repo.getHead();
      Sha1Digest commitId = entry.getCommitId();
      boolean allowAnyCommit = allowAnyCommitOption.getValueSynchronized();

      // Recomputes the outcome from a freshly updated commit graph, because the cached status used
      // by isApplicable may be outdated.
      PushOutcome outcome = evaluateState(entry.getRepository(), entry.getCommitId(), allowAnyCommit, repository, settings.getHookRegistry(), repositoryManager.getChangeFilter(), clientFactory);
      if (outcome == PushOutcome.inapplicable)
      {
        return (dialogScope) -> MessageDialogs.showWarningLater("sgHistoryPushCommitsNotPushableAnymore", PushStrings.getPushUpToName(), "Commit " + ObjectIds.toDisplayString(entry.getCommitId()) + " is not pushable anymore.", "Probably you have invoked Push on outdated information. This may occur when invoking quickly after modifying the repository when the Refresh is still progressing.", false, dialogScope);
      }

      // A null map ends the command without a push.
      Map<RepositoryInfo, RemoteRefs> map = ConfiguredRemoteResolver.resolveRemotes(Collections.singleton(repo), PushStrings.getPushUpToName(), true, scope);
      if (map == null)
        return null;

      // Null when the repository has no entry in the resolved remotes.
      PushRefMap pushRefs = buildPushMapping(repo, commitId, map);

      if (pushRefs == null)
      {
        return null;
      }
      else if (!RepositoryActionBase.allHeadsValid(Collections.singleton(repo), PushStrings.getPushUpToName(), scope))
      {
        return null;
      }
      else
      {
        MultiMap refsByRoot = MultiMap.newDefaultMultimap();
        refsByRoot.put(repo.getRootPath(), new PushSourceRef(branch, commitId));
        PushManager pushManager = new PushManager(clientFactory, this.settings.getResolver(), this.settings.getTaskExecutor(), scope);
        // Push resolution starts before the confirmation question, so declining leaves it started
        // but unused.
        pushManager.startResolve(refsByRoot);

        // Both forced cases push with lease; the plain fast-forward push uses PushMode.off.
        PushMode withLease;
        if (outcome == PushOutcome.reset)
        {
          if (!MessageDialogs.askQuestion("sgHistoryPushCommitsResetRemoteBranch", PushStrings.getPushUpToName(), "Do you want to reset the remote branch to commit " + ObjectIds.toDisplayString(commitId) + "?", "Resetting the remote branch may result in confusion for other users.", "Force Push", true, scope))
            return null;

          withLease = PushMode.withLease;
        }
        else if (outcome == PushOutcome.diverged)
        {
          if (!MessageDialogs.askQuestion("sgHistoryPushCommitsReplaceRemoteBranch", PushStrings.getPushUpToName(), "Do you want to replace the remote branch by commit " + ObjectIds.toDisplayString(commitId) + "?", "Pushing to the remote branch is not fast-forward, so the push has to be forced. The commits in the remote branch will be lost.", "Force Push", true, scope))
            return null;

          withLease = PushMode.withLease;
        }
        else
        {
          if (!MessageDialogs.askQuestion("sgHistoryPushCommitsUpToCommit", PushStrings.getPushUpToName(), "Do you want to push changes up to commit " + ObjectIds.toDisplayString(commitId) + "?", "All commits up to the selected commit will be pushed to the remote repository.", "Push", false, scope))
            return null;

          withLease = PushMode.off;
        }

        // The push itself is deferred into runWhenJiraReady with the repo's commit message store.
        // That callback builds one request for the repo's resolved remote and executes a PushTask
        // labelled "Push".
        return (dialogScope) -> pushManager.runWhenJiraReady(pushManager.getCommitMessageStore(repo), () -> {
          PushRequests pushRequests = new PushRequests(pushManager);
          pushRequests.addRequest(new PushOptions(repo, (map.get(repo)).getRemote(), pushRefs, withLease, false));
          pushRequests.registerRefs("action.pushUpToCommit", settings);
          repositoryManager.getCommandContext().execute(new PushTask(pushRequests, dialogScope), createAction("Push"));
        }, settings.getEditorPair().getFirst(), dialogScope);
      }
    });
  }

  @Nullable
  private PushRefMap buildPushMapping(RepositoryInfo repo, Sha1Digest commitId, Map map) throws GitException
  {
    RemoteRefs remoteRefs = (RemoteRefs) map.get(repo);
    if (remoteRefs == null)
    {
      return null;
    }
    else
    {
      CommitRef3 branch = repo.getHead();

      // A detached head maps the null key to the commit with no target refspec; singletonMap
      // allows a null key.
      if (branch == null)
        return new PushRefMap(Collections.singletonMap(branch, new RefTargetPair(null, commitId)), false);

      // With exactly one configured push target, its name without the remote becomes the refspec.
      // For example, a single target origin/main gives "main". With none, the refspec stays null,
      // and two or more raise a GitException.
      Pair<List<CommitRef3>, Remote> cs = repo.getGitRepo().getPushTargets(branch, null, true, true);
      List list = cs != null ? cs.first : null;
      if (list != null && list.size() > 0)
      {
        if (list.size() >= 2)
        {
          throw new GitException("Can't push commits to multiple branches", "Your current Git configuration specifies to push to multiple branches at once. This is currently not possible.");
        }
        else
        {
          String s = Assertions.requireNotNull((CommitRef3) list.get(0)).getNameWithoutRemote();
          return new PushRefMap(Collections.singletonMap(branch, new RefTargetPair(RefSpec.of(s), commitId)), false);
        }
      }
      else
      {
        return new PushRefMap(Collections.singletonMap(branch, new RefTargetPair(null, commitId)), false);
      }
    }
  }

  private OperationName createAction(String shortDesc)
  {
    // Progress monitor for the push, tied to the "git.push" identifier and the option store.
    return PushAction.createProgressMonitor(shortDesc, "git.push", this.settings.getOptionStore(), false);
  }

  /**
   * The boolean parameter named whiteSpacePolicy is passed on as resolvePushAction's
   * allowAnyCommit flag.
   */
  private static PushOutcome evaluateState(RepositoryInfo repo, Sha1Digest commitId, boolean whiteSpacePolicy, NetProvider netProvider, IgnoreFactory commitMessageRequiredHookRegistry, @NotNull final ChangeFilter2 serviceRegistry, RepositoryClientFactory clientFactory) throws GitException
  {
    CommitNet commitNet = netProvider.getCommitNet(repo);
    // Without a commit graph for the repository nothing can be judged, so the push is not offered.
    if (commitNet == null)
      return PushOutcome.inapplicable;

    // The client environment is closed by try-with-resources when evaluation ends, even on a
    // GitException.
    try (RepositoryClient repositoryService = clientFactory.createClientEnvironment(repo))
    {
      Repository6 repository = repositoryService.openRepository();
      GitRepository r = repository.getHandle();
      final RepoContext4 updater = RepoContext4.open(r, true);
      RepositoryLayout layout = r.getLayout();

      NodeCache commitIndex = NodeCacheRegistry.getInstance().getCommitIndex(layout);
      SubtreeCache refIndex = NodeCacheRegistry.getInstance().getRefIndex(layout);
      final GitRepository r2 = repository.getHandle();
      NodeCacheDelegate commitCache = commitNet.createView(commitIndex, SubtreeWalker.forRepository(r2));
      RepositoryProvider2 repositoryProvider = () -> r2;

      // Loads commits for all of the updater's values into the cache, then updates the commit
      // graph. The sync status table is built from the updated snapshot afterwards.
      commitCache.fetch(updater.getAllValues(), () -> r2, CommitProgressListener.NOOP);
      commitNet.update(updater, Collections.emptySet(), false, commitCache, repositoryProvider, refIndex, CommitProgressListener.NOOP, TextSink.NONE);

      SyncStatusTable syncStatusTable = commitNet.execute((snapshot) -> SyncStatusTable.fromSnapshot(snapshot));
      CommitSyncStatus syncStatus = syncStatusTable.getStatus(commitId);
      // This match result takes the place of the commit-message-hook flag used by isApplicable.
      boolean hasServices = serviceRegistry.matches(repository);

      return resolvePushAction(syncStatus, commitMessageRequiredHookRegistry, hasServices, whiteSpacePolicy);
    }
  }
}
