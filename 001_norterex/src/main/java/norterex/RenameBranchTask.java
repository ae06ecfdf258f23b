/*
 * Renames a local branch, and also the remote branch when one exists. Without a remote ref, it
 * checks that the new name is free locally and then renames. With a remote ref, it first fetches
 * the remote's new name into a tracking ref and rereads the repository to detect clashes. It then
 * renames locally, pushes the new branch while deleting the old remote one, and sets up tracking.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RenameBranchTask extends SingleRepositoryOperation {

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient repoClient, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag isRemote) throws GitException {
        LOG.debug((new StringBuilder()).append("Rename branch ").append(context).append(" (newRef=").append(newBranch).append(";oldRef=").append(oldBranch).append(")").toString());
        OutputListener operationOutput = commandOutput.getMonitor();
        GitRepository s = repoClient.openRepository().getHandle();
        if(remoteBranch == null) {
            // Local case: the task fails before renaming if a ref with the new name already
            // resolves.
            Repository4 repository2 = Repository4.read(s, false);
            if(repository2.findId(newBranch) != null)
                throw new GitException((new StringBuilder()).append("Ref '").append(newBranch.getNameWithoutRemote()).append("' already exists.").toString());
            repoClient.createBranchRenameCommand().rename(oldBranch.getDisplayName(), newBranch.getNameWithoutRemote(), operationOutput);
        } else {
            CommitRef3 h = CommitRef3.remoteTrackingRef(remoteBranch.requireRemote(), newBranch);
            RefSpecMapping h2 = RefSpecMapping.of(newBranch.getFullName(), h.getFullName(), false);
            try {
                // Fetch errors are only logged, and the task goes on to the clash checks.
                repoClient.createRemoteFetch().fetchRemote(remoteBranch.requireRemote(), List.of(h2), false, TagMode.DEFAULT, false, 0, operationOutput, progressSink);
            } catch(GitException e) {
                LOG.debug(e.getMessage());
            }
            // Reopened so that the fresh read below reflects what the fetch wrote.
            s.reopen();
            Repository4 rep = Repository4.read(s, false);
            if(rep.findId(newBranch) != null)
                throw new GitException((new StringBuilder()).append("Branch '").append(newBranch.getNameWithoutRemote()).append("' already exists.").toString());
            // A tracking ref under the new name means the remote already has a branch with that
            // name.
            if(rep.findId(h) != null)
                throw new GitException((new StringBuilder()).append("Remote branch '").append(newBranch.getNameWithoutRemote()).append("' already exists.").toString());
            repoClient.createBranchRenameCommand().rename(oldBranch.getDisplayName(), newBranch.getNameWithoutRemote(), operationOutput);
            RefSpecMapping h1a = RefSpecMapping.of(newBranch.getFullName(), newBranch.getFullName(), false);
            // The empty source means the push sends nothing to the old branch's remote name, which
            // deletes that branch in Git refspec terms.
            RefSpecMapping h1b = RefSpecMapping.of("", CommitRef3.toBranchFromRef(oldBranch).getFullName(), false);
            repoClient.createGitPushCommand().push(remoteBranch.requireRemote(), List.of(h1a, h1b), PushMode.off, false, false, null, operationOutput, progressSink);
            // Tracking is configured after the push, linking the new branch to the tracking ref h.
            RemoteConfig.configureTracking(newBranch, h, operationOutput, repoClient);
        }
        return null;
    }

    public RenameBranchTask(@NotNull RepoPaths e, @NotNull CommitRef3 oldBranch, @NotNull CommitRef3 newBranch, @Nullable CommitRef3 remoteBranch) {
        super(e);
        this.oldBranch = oldBranch;
        this.newBranch = newBranch;
        this.remoteBranch = remoteBranch;
    }

    @NotNull
    private final CommitRef3 oldBranch;
    @NotNull
    private final CommitRef3 newBranch;
    @Nullable
    private final CommitRef3 remoteBranch;
}
