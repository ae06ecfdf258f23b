/*
 * Background operation that pushes every remote-tracking branch of a source remote to a target
 * remote as its local branches, optionally forced and pruning. After the push it checks for
 * rejected refs and updates a pull request branch.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PushToRemoteTask extends SingleRepositoryOperation {
  private final RefName sourceBranch;
  private final RefName targetBranch;
  private final boolean forced;
  private final boolean pruned;
  private final ShellScope context;

  PushToRemoteTask(RefName sourceBranch, RefName targetBranch, boolean forced, boolean pruned, @NotNull RepoPaths paths, @NotNull ShellScope context) {
    super(paths);
    this.context = context;
    this.sourceBranch = sourceBranch;
    this.targetBranch = targetBranch;
    this.forced = forced;
    this.pruned = pruned;
  }

  @Override
  @Nullable
  protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
    RefSpecMapping refSpec = RefSpecMapping.of("refs/remotes/" + this.sourceBranch.toText() + "/*", "refs/heads/*", false);
    OutputListener outputListener = output.getMonitor();
    // The pre-push hook confirmation is obtained before the push and passed into it.
    Boolean confirm = PushOperation.confirmPrePushHook(client, this.context);
    PushResult result = client.createGitPushCommand().push(this.targetBranch, Collections.singletonList(refSpec), PushMode.fromForceFlag(this.forced), this.pruned, false, confirm, outputListener, progress);
    // Rejected refs are checked before the pull request branch is updated.
    PushOperation.checkRejectedRefs(result, output, true);
    (new ReviewNotesService(client)).updatePullRequestBranch(this.targetBranch, outputListener);
    // No follow-up EdtTask is returned.
    return null;
  }
}
