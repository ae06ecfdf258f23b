/*
 * Command handler that performs one provider-side merge step on a repository. It marks the model
 * holder with the branch pair, opens a repository client, optionally pushes the branch first, then
 * hands the client to the hosting task. Errors are split three ways: a JSON-layer cancellation is
 * logged and ends quietly, I/O failures are rethrown as GitException, and anything else
 * propagates. In every case both repository ids are refreshed afterwards through the creator's
 * remote access.
 */
package norterex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProviderRunner implements CommandHandler {
    final SourceSelection repository;
    final ObjectHolder modelHolder;
    final Pair branchPair;
    final Pair2 alignment;
    final CommitRef3 branchRef;
    final HostingRepositoryTask runner;
    final RepositoryId pullRequestRef;
    final ShellScope conflictHandler;
    final RepositoryId pullRequestRef2;
    final AbstractPullRequestCreator creator;

    ProviderRunner(final AbstractPullRequestCreator creator, final SourceSelection repository, final ObjectHolder modelHolder, final Pair branchPair, final Pair2 alignment, final CommitRef3 branchRef, final HostingRepositoryTask runner, final RepositoryId pullRequestRef, final ShellScope conflictHandler, final RepositoryId pullRequestRef2) {
        this.creator = creator;
        this.repository = repository;
        this.modelHolder = modelHolder;
        this.branchPair = branchPair;
        this.alignment = alignment;
        this.branchRef = branchRef;
        this.runner = runner;
        this.pullRequestRef = pullRequestRef;
        this.conflictHandler = conflictHandler;
        this.pullRequestRef2 = pullRequestRef2;
    }

    @Override
    @NotNull
    public Set getCommandNames() {
        // The set holds just the source's root path, so the handler is scoped to that one
        // repository root.
        Set singleton = Collections.singleton(this.repository.getSource().getRootPath());
        return singleton;
    }

    @Override
    @Nullable
    public EdtTask execute(@NotNull final RepositoryClientFactory clientFactory, @NotNull final CommandOutputSink operationContext, @NotNull final RepositoryChangeListener modelListener2, @NotNull final ProgressSink progressMonitor2, @NotNull final Flag progressMonitor) throws GitException {
        // Set before any work and cleared to null only after the task returns normally; on the
        // exception paths the holder keeps the branch pair.
        this.modelHolder.swapValue(this.branchPair);
        try {
            // the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
            if (false) throw (JsonCancelledException) null;
            // try-with-resources closes the client before the catch and finally blocks run.
            try (final RepositoryClient clientEnvironment = clientFactory.createClientEnvironment(this.repository.getSource())) {
                // The alignment's first element gates a push of the branch run before the merge
                // step; its second element is the remote for that push.
                if ((Boolean) this.alignment.first) {
                    // The branch ref must be non-null whenever the push is requested.
                    clientEnvironment.createGitPushCommand().pushRef((Textual) this.alignment.second, Assertions.requireNotNull(this.branchRef), operationContext.getMonitor(), progressMonitor2);
                }
                this.runner.run(this.repository, this.pullRequestRef, clientEnvironment, operationContext, modelListener2, TouchedProviderListener.NO_OP, progressMonitor2, progressMonitor, this.conflictHandler);
                this.modelHolder.swapValue(null);
                // No EdtTask is handed back, the same as on the cancelled path.
                return null;
            }
        } catch (JsonCancelledException ex) {
            AbstractPullRequestCreator.LOG.error(ex.getMessage(), ex);
            return null;
        } catch (IOException ex2) {
            throw new GitException(ex2);
        } finally {
            // Runs on success and failure alike, after the client has been closed.
            this.creator.remoteAccess.refreshNow(new HashSet<RepositoryId>(Arrays.asList(this.pullRequestRef, this.pullRequestRef2)));
        }
    }
}
