/*
 * Sync action for the selected repositories, in push-then-pull or pull-then-push order. runFor
 * optionally asks for confirmation, SyncSelectionTask checks the heads, and syncNext then walks
 * the repositories one by one through a pull mode dialog, collecting a SyncTarget for each into a
 * map. Only when every repository passes does it hand the map to a PushManager and run the sync.
 * The order lives in the shared settings, which the menu items change and refreshView shows in the
 * icon and description.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

public final class SyncRepositoriesAction extends RepositoryActionBase implements RunnableHost {
  final SyncSettings settings;
  private final MutableRegistry clientContext;
  private final SettingsHolder repositoryFactory;
  private final WindowPlacementProvider executor;
  private final OptionStore preferences;

  public SyncRepositoriesAction(SyncSettings settings, ActionContext2 environment, ActionOptions options, @NotNull MutableRegistry clientContext, @NotNull ChangeRegistry changeRegistry, @NotNull ChangeNotifier changeNotifier) {
    super(environment, options);
    this.settings = settings;
    this.clientContext = clientContext;
    repositoryFactory = options.getResolver();
    executor = options.getEditorPair().getFirst();
    preferences = options.getOptionStore();
    // Any change under the sync preferences key refreshes the icon and description, and the
    // listener is unregistered when the change notifier fires.
    ChangedKeysListener listener = set -> refreshView();
    changeRegistry.register("settings.preferences.commands.sync", listener);
    changeNotifier.addListener(o -> changeRegistry.unregister(listener));
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    return context.getRepositories().size() > 0;
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    boolean pushFirst = settings.isPushFirst();
    // The preference flag "sync" defaults to true, which shows the dialog; when it is false, the
    // sync starts at once. The last argument is true on that direct path and false when the call
    // comes from the dialog.
    if (!preferences.getFlag("sync", true)) {
      confirmAndSync(context, pushFirst, true);
    }
    else {
      StringBuilder sb = new StringBuilder();
      if (pushFirst) {
        sb.append("First, local changes will be pushed, then possible remote changes pulled. The advantage over a normal push is that if it fails because of remote changes, they will be pulled automatically.");
      }
      else {
        sb.append("First, possible remote changes will be pulled and - if the merge or rebase succeeded - the local changes will be pushed. This can lead to push untested merge results.");
      }

      OptionDialog
          .show("sgSyncConfirm", SyncStrings.getSyncLabel(), "Do you want to proceed with sync?", sb.toString(), SyncStrings.getConfirmLabel(), preferences, "sync", repositoryModel.getShellScope(),
              () -> confirmAndSync(context, pushFirst, false));
    }
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
    // Not available for a single selected entry whose tree root is empty.
    NamedEntry entry = context.getSelection().single();
    return entry == null || !entry.getTarget().getTreeRoot().isEmpty();
  }

  @Override
  public void onUpdate(@NotNull RepositoryActionContext context) {
    super.onUpdate(context);
    refreshView();
  }

  @Override
  public void fillMenu(@NotNull MenuBuilder menu) {
    // Both items share the owner's settings, so picking one sets the order for the next run.
    menu.add(new PushPullMenuItem(this, "Push, then Pull", true));
    menu.add(new PushPullMenuItem(this, "Pull, then Push", false));
  }

  private void confirmAndSync(@NotNull RepositoryActionContext context, boolean pushFirst, boolean isPull) {
    new SyncSelectionTask(this, context.getRepositories(), repositoryModel, pushFirst, isPull).schedule();
  }

  final void refreshView() {
    boolean pushFirst = settings.isPushFirst();
    // Example: with pushFirst true, the push-pull image and description are used; otherwise the
    // pull-push ones are used.
    setIcon(pushFirst ? Icons.getPushPullImage() : Icons.getPullPushImage());
    setDescription(pushFirst ? SyncStrings.getPushPullDescription() : SyncStrings.getPullPushDescription());
  }

  // Checks the repositories one after the other and starts the sync once all of them were accepted.
  final void syncNext(Iterator iterator, ShellScope shellScope, Map map, boolean pushFirst, boolean isPull) {
    // Once the iterator is exhausted, every repository has passed its checks and the map holds one
    // SyncTarget per repository.
    if (!iterator.hasNext()) {
      PushManager pushManager = new PushManager(repositoryModel.getClientFactory(), repositoryFactory, repositorySettings.getExecutor(), shellScope);
      pushManager.startResolve(PushManager.toPushTargets(map.keySet()));

      ConfigValue config = null;
      // The commit message store is looked up only when getSingleOrNull yields a key; otherwise
      // config stays null.
      RepoPaths root = (RepoPaths) CollectionUtils.getSingleOrNull(map.keySet());
      if (root != null) {
        config = pushManager.getCommitMessageStore(root);
      }

      SyncSelectionInfo info =
          new SyncSelectionInfo(map, repositoryModel, repositorySettings, pushFirst, isPull, pushManager, preferences, shellScope);
      // The sync runs only when runWhenJiraReady invokes the callback, and it uses a progress
      // monitor titled with the sync label.
      pushManager.runWhenJiraReady(config, () -> repositoryModel.getCommandContext().execute(info, PushAction.createProgressMonitor(SyncStrings.getSyncLabel(), "git.sync", repositorySettings.getOptionStore(), true)), executor, shellScope);
    }
    else {
      RepositoryInfo repository = (RepositoryInfo) iterator.next();
      GitConfig gitConfig = RepositoryActionBase.readConfig(repository, SyncStrings.getSyncLabel(), shellScope);
      // A null configuration ends the chain here, so no later repository is checked and no sync
      // starts.
      if (gitConfig != null) {
        // The next step runs inside the dialog callback, so the recursion continues only from
        // there, one repository at a time.
        PullModeDialog.open(gitConfig, shellScope, (Runnable) () -> {
          CommitRef3 localBranch = repository.getHead();
          if (localBranch == null) {
            // Each failing check shows a message and returns without recursing. Example: with
            // three repositories where the second is not on a branch, the first gets a SyncTarget,
            // the message names the second, the third is never examined and nothing syncs.
            MessageDialogs.showInfoLater("sgSyncNoLocalBranch", SyncStrings.getSyncLabel(), repository.getRootPath() + " is currently not on a branch.", "Syncing requires working trees being on a local branch which is tracked.", false, shellScope);
          }
          else {
            List remotes = RemoteRefUtil.collectRemotes(repository.getGitRepo());
            CommitRef3 trackedBranch = repository.getUpstream();
            if (trackedBranch == null) {
              MessageDialogs.showInfoLater("sgSyncNoTrackedBranch", SyncStrings.getSyncLabel(), repository.getRootPath() + " has no tracked branch.", "Syncing requires working trees being on a local branch which is tracked.", false, shellScope);
            }
            else {
              // The tracked branch must appear among some remote's refs for a remote to sync with
              // to be found.
              RemoteRefs remoteEntry = findMatchingRemoteEntry(trackedBranch, remotes);
              if (remoteEntry == null) {
                MessageDialogs.showInfoLater("sgSyncNoMatchingRemoteEntry", SyncStrings.getSyncLabel(), repository.getRootPath() + " has no matching remote entry.", "For " + repository.getRootPath() + " no matching \'remote\' or \'branch\' entry was found in .git/config for branch " + localBranch + " which has no tracked branch.", false, shellScope);
              }
              else {
                map.put(repository, new SyncTarget(remoteEntry, localBranch, trackedBranch, settings.isAutoSync()));
                syncNext(iterator, shellScope, map, pushFirst, isPull);
              }
            }
          }
        });
      }
    }

  }

  @Nullable
  private static RemoteRefs findMatchingRemoteEntry(CommitRef3 branch, List list) {
    for (RemoteRefs remoteEntry : (List<RemoteRefs>) list) {
      if (remoteEntry.getRefs().contains(branch)) {
        return remoteEntry;
      }
    }

    return null;
  }
}
