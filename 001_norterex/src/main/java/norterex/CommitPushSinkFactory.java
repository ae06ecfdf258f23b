/*
 * Defers resolving the push target until a commit starts. getSink asks
 * CommitController.resolveCommit for a remote, which uses the match's remote when it has one. With
 * no remote it returns null, which makes doCommit abandon the commit; otherwise the returned sink
 * pushes the new commit id with the match's ref and forced flag.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CommitPushSinkFactory implements PushSinkSupplier {
    final RemoteMatch matchResult;
    final RepositoryInfo root;
    final RefSnapshot refs;
    final RepoPaths event;
    final ActionContext options;
    final CommitController owner;

    CommitPushSinkFactory(CommitController owner, RemoteMatch matchResult, RepositoryInfo root, RefSnapshot refs, RepoPaths event, ActionContext options) {
        this.owner = owner;
        this.matchResult = matchResult;
        this.root = root;
        this.refs = refs;
        this.event = event;
        this.options = options;
    }

    @Override
    @Nullable
    public PushSink getSink() {
        Remote remote = CommitController.resolveCommit(this.matchResult.ref, this.root, this.refs, this.matchResult.remote, this.owner.uiContext);
        if (remote == null) {
            return null;
        }

        final RepoPaths event = this.event;
        final RemoteMatch match = this.matchResult;
        final ActionContext options = this.options;
        // The push runs with the action context's executor and UI context plus the controller's
        // shell scope.
        return (Sha1Digest commitId) -> {
            PushActions.executePush(commitId, event, match.ref, remote, match.forced, options.getExecutor(), options.getUiContext(), owner.uiContext);
        };
    }

}
