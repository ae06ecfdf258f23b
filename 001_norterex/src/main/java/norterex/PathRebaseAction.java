/*
 * Interactive rebase variant that builds its sequence editor from a target commit and a force
 * flag, not from a commit environment. Before the rebase, prepare finds the repository's admin
 * directory. When removeFiles is set, prepare then resets to the parent, reads the pending rebase
 * message and passes it with the repository to the callback. In every case it then writes marker
 * files into that directory.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PathRebaseAction extends AbstractInteractiveRebaseAction {

  final Sha1Digest target;
  final boolean force;
  final boolean removeFiles;
  final ChangeCallback callback;

  PathRebaseAction(RepoPaths repo,
                   Sha1Digest startCommit, OperationHost host,
                   ExecutorProvider resolver,
                   boolean allowEmpty,
                   boolean nullIfRoot,
                   Sha1Digest target,
                   boolean force,
                   boolean removeFiles,
                   ChangeCallback callback) {

    super(repo, startCommit, host, resolver, allowEmpty, nullIfRoot);
    this.target = target;
    this.force = force;
    this.removeFiles = removeFiles;
    this.callback = callback;
  }

  @NotNull
  @Override
  protected RebaseSequenceEditor createOperation(@NotNull CommandOutputSink commandOutput, @NotNull RepositoryClient repoClient)
      throws GitStateException {

    RebaseSequenceEditor op = RebaseSequenceEditor.createFromCommit(target, force, repoClient, commandOutput);
    return op;
  }

  @Override
  protected void prepare(@NotNull RepositoryClient repoClient, @NotNull CommandOutputSink commandOutput) throws GitException {
    RepoPaths repo = repoClient.getRepository();
    // The admin directory is resolved before any reset; requireAdminDir works from the root path
    // and the opened repository's git dir.
    Path adminDir = GitRepository.requireAdminDir(repo.getRootPath(), repoClient.openRepository().getGitDir());
    if (removeFiles) {
      repoClient.createResetCommand().resetToParent(commandOutput.getMonitor());
      String rebaseMessage = RebaseHelper.readRebaseMessage(repoClient.openRepository());
      callback.onResult(repo, rebaseMessage);
    }

    // Runs whether or not the reset happened, and receives both flags together with the admin
    // directory.
    HeadReader.createMarkerFiles(removeFiles, force, adminDir);
  }
}
