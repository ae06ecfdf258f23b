/*
 * Merges a pull request into its target branch on a fresh local branch. It resolves the target
 * branch to a ref in the remote configuration, then requires that no local branch named after the
 * pull request key under "pulls/" exists. It fetches the pull request commit, creates that local
 * branch at the target branch's commit and checks it out. It then merges the fetched commit
 * without fast-forward and reports the repository change.
 */
package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestMergeAction extends SingleRepositoryOperation {

    private final ScanSnapshot provider;
    private final ChangeGroup pullRequest;

    public PullRequestMergeAction(@NotNull ScanSnapshot info, @NotNull RepoPaths paths, @NotNull ChangeGroup pullRequest) {
        super(paths);

        this.provider = info;
        this.pullRequest = pullRequest;
    }

    @Nullable
    @Override
    protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient repositoryClient, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag)
            throws GitException {
        Repository6 repository = repositoryClient.openRepository();
        RemoteConfig config = RemoteConfig.load(repository);
        CommitRef3 branchRef = AbstractHostedRepositoryLocation.findRefFor(this.provider.getBranchRef(), config);
        // Without a matching remote ref there is no commit to branch from, so the action fails
        // naming the request, its branch ref and its timestamp.
        if (branchRef == null) {
            throw new GitException("Could not determine remote ref for " + this.pullRequest.getDescription() + " anchor " + this.provider.getBranchRef() + " from " + this.provider.getTimestamp() + ".");
        }
        CommitRef3 remoteBranch = CommitRef3.branchRef("pulls/" + PullRequestRef.keyOf(this.provider.getCommitSequenceKey()));
        // An existing branch would be moved and checked out by this action, so the merge is
        // refused instead.
        if (repository.resolveCommit(remoteBranch) != null) {
            throw new GitException("Local branch '" + remoteBranch.getNameWithoutRemote() + "' already exists.", "To merge the " + this.pullRequest.getDescription() + ", get rid of the local branch (at least temporarily).");
        }
        Map<ScanSnapshot, Pair<Sha1Digest, Sha1Digest>> remoteCommits = PullRequestFetchOperation.fetchAnchors(Collections.singletonList(this.provider), false, repositoryClient, commandOutput.getMonitor(), this.pullRequest, progressSink);
        // The first digest of the fetched pair is the commit that is merged.
        Sha1Digest remoteCommit = remoteCommits.get(this.provider).first;
        OutputListener outputListener = commandOutput.getMonitor();
        repositoryClient.createRefCommand().updateRef(remoteBranch, repository.requireCommit(branchRef), null, outputListener);
        repositoryClient.createGitCheckoutCommand().checkout(remoteBranch, null, false, false, false, outputListener, progressSink);
        // NO_FF records a merge commit even when the pull request commit could be fast-forwarded.
        repositoryClient.createMergeCommand().merge(new DigestLabel(remoteCommit), true, MergeStrategy.NO_FF, this.provider.getLabel(), outputListener);
        // Signals a change of the widest type so every repository view refreshes; returning null
        // schedules no follow-up task on the UI thread.
        listener.notifyChanged(context, ChangeType.INFINITY, true);
        return null;
    }
}
