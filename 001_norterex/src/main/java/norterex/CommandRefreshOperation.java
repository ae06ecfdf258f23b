/*
 * Runs a registered command and then refreshes the repositories it affected. Output comes from the
 * owner's output pane, and a null result ends the run. Changes reported by the command are
 * collected per root path and passed to the owner's Finisher. The finisher's task is combined with
 * the command's task and with the result's own completion task into one EdtTask, which is returned
 * to run on the EDT.
 */
package norterex;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommandRefreshOperation extends CommandOperation {
    final OperationSource source;
    final CommandHandler pathScope;
    final AbstractRepoRefresher owner;

    CommandRefreshOperation(AbstractRepoRefresher owner, OperationSource source, CommandHandler pathScope) {
        this.owner = owner;
        this.source = source;
        this.pathScope = pathScope;
    }

    @Override
    @Nullable
    protected EdtTask doRun(@NotNull ProgressSink sink, @NotNull Flag flag) {
        CommandResult result = this.owner.scheduler.showOutput(this.source);
        if(result == null) {
            return null;
        } else {
            GitException failure = null;
            String failureMessage = null;
            Set paths = this.pathScope.getCommandNames();
            MultiMap changes = MultiMap.newDefaultMultimap();
            Iterator pathIterator = paths.iterator();

            while(pathIterator.hasNext()) {
                Path context = (Path)pathIterator.next();
                // Every path gets a key even if nothing is reported for it, so the finisher sees
                // all of them.
                changes.ensureKey(context);
            }

            Finisher finisher = this.owner.newRefreshOperation(paths, this.pathScope);
            EdtTask task = null;

            try {
                RepositoryClientFactory factory = this.owner.createTask(this.pathScope);
                task = this.pathScope.execute(factory, result.getOutput(), (env, path, linesChanged) -> {
                    // Changes are filed under the root path of the repository that reported them.
                    changes.put(env.getLocation().getRootPath(), new ChangeEvent(env.getRefName(), path, linesChanged));
                }, sink, flag);
                sink.setText(UiStrings.ellipsize("Refreshing"));
            } catch (GitException e) {
                failure = e;
                // Cancellation is logged at debug and trace with a fixed message, while other
                // failures are logged as errors and keep their own message.
                if (e instanceof Cancellation) {
                    LOG.debug("Operation cancelled.");
                    LOG.trace(e.getMessage(), e);
                } else {
                    LOG.error(e.getMessage(), e);
                }

                if (e instanceof Cancellation) {
                    failureMessage = "Operation cancelled.";
                } else {
                    failureMessage = e.getMessage();
                }

                Iterator failedPathIterator = paths.iterator();

                while(failedPathIterator.hasNext()) {
                    Path path = (Path)failedPathIterator.next();
                    // After a failure each path gets a root-level ChangeEvent of type INFINITY,
                    // whatever was reported before the failure.
                    changes.put(path, new ChangeEvent(FsPath.ROOT, ChangeType.INFINITY, true));
                }
            } finally {
                // The refresh is finished even if the command failed
                sink.setText(UiStrings.ellipsize("Refreshing"));

                try {
                    // Cancellation while finishing abandons the operation, so result.execute is
                    // never reached. Other refresh errors replace the message but keep the
                    // command's exception.
                    task = EdtTask.combine(task, finisher.finish(changes, sink, flag));
                } catch (Cancellation cancellation) {
                    LOG.debug("Operation cancelled.");
                    LOG.trace(cancellation.getMessage(), cancellation);
                    return null;
                } catch (GitException refreshFailure) {
                    LOG.error(refreshFailure.getMessage(), refreshFailure);
                    failureMessage = "Refreshing failed";
                }

            }

            // On success both failureMessage and failure are still null.
            task = EdtTask.combine(task, result.execute(failureMessage, failure));
            if(task == null) {
                return null;
            } else {
                // Copied into an effectively final local so the lambda can capture it.
                EdtTask finalTask = task;
                return (consumer) -> {
                    finalTask.runInEdt(consumer);
                };
            }
        }
    }
}
