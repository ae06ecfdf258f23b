/*
 * Repository step that brings local branches up to date with a pull request's target ref on a
 * remote. If the current branch already tracks that remote branch, it fetches the anchor's ref and
 * runs the pull integration. Otherwise it fetches the target ref and moves every local branch that
 * tracked it and sat at its old commit to the fetched commit. Both paths return false.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class PullRequestFetchTask extends OperationStep {

    final AbstractRefreshOperation owner;
    final TargetRepositoryLocation anchor;
    final Remote remote;
    final CommitRef3 targetRef;
    final ShellScope progress;
    final OutputListener context;

    PullRequestFetchTask(AbstractRefreshOperation owner, TargetRepositoryLocation anchor, Remote remote, CommitRef3 targetRef, ShellScope progress, OutputListener context) {
        this.owner = owner;
        this.anchor = anchor;
        this.remote = remote;
        this.targetRef = targetRef;
        this.progress = progress;
        this.context = context;
    }

    @Override
    public boolean run(@NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag flag) throws GitException {
        CommitRef3 fetchRef = this.anchor.getRef();
        if (fetchRef == null) {
            // An anchor without a ref cannot be fetched, so the step fails with the provider label
            // and anchor in the message.
            throw new GitException("No fetch-ref for " + this.owner.callback.getLabel() + " anchor " + this.anchor);
        }
        // The remote-tracking ref under which the fetched target ref is expected, e.g. the target
        // ref's branch on this remote.
        final CommitRef3 remoteRef = CommitRef3.remoteTrackingRef(this.remote, this.targetRef);
        Repository6 repository = client.openRepository();
        CommitRef3 head = repository.getCurrentBranch();
        if (head != null) {
            CommitRef3 upstream = RemoteConfig.findUpstreamRef(head, client);
            if (upstream != null && upstream.hasRemote() && upstream.equals(remoteRef)) {
                // The pull request source is already the upstream branch, so behave like a pull.
                PullIntegrator actions = PullIntegrator.create(PullStrings.getPullMenuText(), client, null, this.owner.sessionData);
                RemoteFetch pullCommand = client.createRemoteFetch();
                pullCommand.fetchRefspec(this.remote, fetchRef, TagMode.NONE, output.getMonitor(), progressSink);
                actions.run(client, output, this.progress, flag);
                return false;
            }
        }
        // Only branches that track the remote branch and point to the same commit as it before the
        // fetch are collected, so a branch at A with upstream at A is moved, but one with local
        // commits at C is left alone.
        List<CommitRef3> branches = new ArrayList();
        for (CommitRef3 local : HeadInfoImpl.refsOf((List<HeadInfo>) RefList.getLocalBranches(repository))) {
            CommitRef3 upstream = RemoteConfig.findUpstreamRef(local, client);
            if (upstream != null
                    && Objects.equals(upstream, remoteRef)
                    && Objects.equals(repository.resolveCommit(local), repository.resolveCommit(upstream))) {
                branches.add(local);
            }
        }
        // Branches are gathered before fetching because the comparison needs the upstream's old
        // commit.
        client.createRemoteFetch().fetchRefspec(this.remote, this.targetRef, TagMode.NONE, output.getMonitor(), progressSink);
        // Fails if the remote-tracking ref does not resolve after the fetch.
        Sha1Digest commit = repository.requireCommit(remoteRef);
        for (CommitRef3 branch : branches) {
            client.createRefCommand().updateRef(branch, commit, null, this.context);
        }
        return false;
    }
}
