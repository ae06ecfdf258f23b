package norterex;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Syncs the current branch of each repository with the branch it tracks. Push first pushes, and
 * only when the push is rejected because of remote changes pulls and pushes again; otherwise the
 * remote changes are pulled first and the local ones pushed afterwards.
 */
final class SyncSelectionInfo implements CommandHandler {
  final Map<RepositoryInfo, SyncTarget> targets;
  final ActionContext2 context;
  final ActionOptions options;
  final boolean pushFirst;
  final boolean isPull;
  final PushManager pushManager;
  final OptionStore preferences;
  final ShellScope shellScope;

  SyncSelectionInfo(Map targets, ActionContext2 context, ActionOptions options, boolean pushFirst, boolean isPull, PushManager pushManager, OptionStore preferences, ShellScope shellScope) {
    this.targets = targets;
    this.context = context;
    this.options = options;
    this.pushFirst = pushFirst;
    this.isPull = isPull;
    this.pushManager = pushManager;
    this.preferences = preferences;
    this.shellScope = shellScope;
  }

  @NotNull
  @Override
  public Set getCommandNames() {
    final Set names = new HashSet();
    for (RepositoryInfo repository : this.targets.keySet()) {
      names.add(repository.getRootPath());
    }
    return names;
  }

  @Nullable
  @Override
  public EdtTask execute(@NotNull RepositoryClientFactory provider, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancellation) throws GitException {
    for (Map.Entry<RepositoryInfo, SyncTarget> entry : this.targets.entrySet()) {
      if (cancellation.isRaised()) {
        break;
      }
      final RepositoryInfo repository = entry.getKey();
      final SyncTarget target = entry.getValue();
      final PullOperation pull = new PullOperation(repository, target.remoteEntry.getRemote(), true, false, this.context.getOperationHost(), this.options, this.shellScope);
      if (this.pushFirst) {
        try {
          // An expected rejection here is handled below, so its output does not mark the sync failed.
          push(provider, repository, target, new SilentOutput(null), progress);
        } catch (GitException rejected) {
          // The remote has changes the local branch lacks: they are pulled and the push repeated.
          pull.execute(provider, out, changeListener, progress, cancellation);
          push(provider, repository, target, out, progress);
        }
      } else {
        pull.execute(provider, out, changeListener, progress, cancellation);
        push(provider, repository, target, out, progress);
      }
    }
    return null;
  }

  private static void push(RepositoryClientFactory provider, RepositoryInfo repository, SyncTarget target, CommandOutputSink out, ProgressSink progress) throws GitException {
    try (RepositoryClient client = provider.createClientEnvironment(repository)) {
      // A rejected branch fails the push, so that push-first pulls and pushes again.
      PushOperation.checkRejectedRefs(client.createGitPushCommand().pushRef(target.remoteEntry, target.localBranch, out.getMonitor(), progress), out, true);
    }
  }
}
