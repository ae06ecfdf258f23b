/*
 * Base for refresh operations built around one DirectedRelation. refreshWith first hands the edge,
 * the ServiceLocator and the repository client to the subclass's runOperation. It then tells the
 * listener to refresh the affected repository ids, deletes the pull-request ref derived from the
 * edge's snapshot, and may rebuild a local branch from its remote. It finishes by running
 * SubmodulesUpdater with a PullRequestFetchTask when the branch side has a configured remote.
 * Constructor arguments are kept in final fields, so each instance serves one edge, and the
 * factory and listener given here are the ones forwarded to the submodule update.
 */
package norterex;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractRefreshOperation extends AbstractProviderRefresher {

    private final DirectedRelation source;

    private final ServiceLocator context9;

    private final OperationHost factory;

    private final ExecutorProvider listener;

    /**
     * Taken from the ServiceLocator's history provider at construction rather than passed in;
     * package-visible like callback.
     */
    final GlobalStashSettingsProvider sessionData;

    final ChangeGroup callback;

    /**
     * When false, refreshWith leaves the local branch that tracks the remote alone and does not
     * re-fetch it.
     */
    private final boolean applyChanges;

    /**
     * Subclass hook that does the actual work; refreshWith calls it before any ref is deleted or
     * fetched, and an exception from it propagates out of refreshWith, skipping every later step.
     */
    protected abstract void runOperation(@NotNull final DirectedRelation edge, @NotNull final ServiceLocator context, @NotNull final SourceSelection request, final RepositoryClient agent, final Flag aborted, @NotNull final ShellScope shellScope) throws IOException, GitException;

    protected AbstractRefreshOperation(@NotNull final DirectedRelation edge, @NotNull final SourceSelection request, @NotNull final ProviderRefreshRequester sink, @NotNull final ServiceLocator context,
                                       @NotNull final OperationHost factory, @NotNull final ExecutorProvider listener,
                                       @NotNull final ChangeGroup callback, @NotNull final ShellScope shellScope, final boolean applyChanges) {
        super(
                request,
                edge.getRepository(),
                sink,
                shellScope
        );
        // Indexes 0 to 7 follow the constructor's parameter order; throwNullArgument turns them
        // into the reported position.
        if (edge == null) {
            throwNullArgument(0);
        }
        if (request == null) {
            throwNullArgument(1);
        }
        if (sink == null) {
            throwNullArgument(2);
        }
        if (context == null) {
            throwNullArgument(3);
        }
        if (factory == null) {
            throwNullArgument(4);
        }
        if (listener == null) {
            throwNullArgument(5);
        }
        if (callback == null) {
            throwNullArgument(6);
        }
        if (shellScope == null) {
            throwNullArgument(7);
        }
        this.source = edge;
        this.context9 = context;
        this.factory = factory;
        this.listener = listener;
        this.sessionData = context.getHistoryProvider();
        this.callback = callback;
        this.applyChanges = applyChanges;
    }

    @Override
    protected void refreshWith(@NotNull final SourceSelection source, @NotNull final RepositoryId filter, @NotNull final RepositoryClient response,
                               @NotNull final CommandOutputSink result, @NotNull final RepositoryChangeListener callback, @NotNull final TouchedProviderListener listener,
                               @NotNull final ProgressSink shellScope, @NotNull final Flag agent, @NotNull final ShellScope args) throws IOException, GitException {

        if (source == null) {
            throwNullArgument(8);
        }
        if (filter == null) {
            throwNullArgument(9);
        }
        if (response == null) {
            throwNullArgument(10);
        }
        if (result == null) {
            throwNullArgument(11);
        }
        if (callback == null) {
            throwNullArgument(12);
        }
        if (listener == null) {
            throwNullArgument(13);
        }
        if (shellScope == null) {
            throwNullArgument(14);
        }
        if (agent == null) {
            throwNullArgument(15);
        }
        if (args == null) {
            throwNullArgument(16);
        }
        // Both values are read from the edge before runOperation runs, and every later step uses
        // these locals rather than reading the edge again.
        final ScanSnapshot snapshot = this.source.getEdge();
        final TargetRepositoryLocation targetRef = this.source.getEdge().getBranchRef();
        this.runOperation(this.source, this.context9, source, response, agent, args);

        final HostedRepositoryLocation location = snapshot.getRepository();
        final RepositoryId provider = location.getRepositoryId();
        // An unbound snapshot (see ScanSnapshot.isUnbound) has no repository id, so only the
        // target side is refreshed then.
        if (provider != null) {

            listener.refresh(provider);
        }

        listener.refresh(
                targetRef.getRepositoryId()
        );
        final OutputListener monitor = result.getMonitor();

        final CommitRef3 targetSha1Ref = PullRequestRef.refOf(snapshot);
        // Deletes the ref that PullRequestRef.refOf derives from the snapshot, reporting to the
        // sink's monitor.
        response.createRefCommand().deleteRef(targetSha1Ref, monitor);
        final RemoteConfig config = RemoteConfig.load(response.openRepository());
        final Repository4 props = Repository4.read(response.openRepository().getHandle(), false);

        final Remote remote = AbstractHostedRepositoryLocation.findRepository(snapshot.getRepository(), config);
        final CommitRef3 localRef = targetRef.getRef();

        // Rebuilds the local copy of the remote branch only when the snapshot's repository maps to
        // a configured remote and applyChanges is set.
        if (remote != null && this.applyChanges) {
            final CommitRef3 remoteRef = location.getRef();

            Assertions.assertTrue(remoteRef.isBranch());
            Assertions.assertTrue(localRef.isBranch());
            final CommitRef3 upstreamRef = CommitRef3.remoteTrackingRef(remote, remoteRef);

            final Sha1Digest expectedHead = props.findId(remoteRef);

            // The local branch counts as untouched only if it exists, its configured upstream is
            // the expected remote-tracking ref, and both point to the same commit; a local commit
            // on top would give different ids, and the branch is then kept.
            boolean remoteOk = expectedHead != null &&
                    Objects.equals(config.getUpstreamRef(remoteRef), upstreamRef) &&
                    Objects.equals(expectedHead, props.findId(upstreamRef));
            if (remoteOk) {
                // Git refuses to delete the checked-out branch, so the work tree is first switched
                // to the target ref.
                if (Objects.equals(response.openRepository().getCurrentBranch(), remoteRef)) {
                    response.createGitCheckoutCommand().checkout(localRef, null, false, false, true, monitor, shellScope);
                }
                response.createBranchDeleteCommand().delete(remoteRef, monitor);
            }
            // The remote-tracking ref is dropped whether or not the local branch was, then fetched
            // anew from the remote without tags.
            response.createBranchDeleteCommand().delete(upstreamRef, monitor);
            response.createRemoteFetch().fetchRefspec(remote, remoteRef, TagMode.NONE, monitor, shellScope);
        }

        final Remote sourceRemote = AbstractHostedRepositoryLocation.findRepository(snapshot.getBranchRef(), config);
        // Without a remote for the branch side there is nothing to fetch, so the submodule update
        // is skipped.
        if (sourceRemote == null) {
            return;
        }
        final PullRequestFetchTask fetchTask = new PullRequestFetchTask(this, targetRef, sourceRemote, localRef, args, monitor);

        // The caller's sink, listeners, progress sink and abort flag go straight into the
        // submodule update together with the fetch task.
        SubmodulesUpdater.runUpdate(fetchTask, OnOffAlways.on, response, this.factory, this.listener, result, callback, shellScope, agent);
    }

    /**
     * Maps the global check index to the parameter's position within its own method: 8 to 16
     * belong to refreshWith, so 9 reports "1" and 16 reports "8", while 0 and 8 both fall to the
     * default "0".
     */
    private static void throwNullArgument(int argumentNumber) {
        String argument;
        switch (argumentNumber) {
            default: argument = "0"; break;
            case 1, 9: argument = "1"; break;
            case 2, 10: argument = "2"; break;
            case 3, 11: argument = "3"; break;
            case 4, 12: argument = "4"; break;
            case 5, 13: argument = "5"; break;
            case 6, 14: argument = "6"; break;
            case 7, 15: argument = "7"; break;
            case 16: argument = "8"; break;
        }
        String exceptionMessage = String.format("Argument %s for @NotNull parameter must not be null", argument);
        throw new IllegalArgumentException(exceptionMessage);
    }
}
