/*
 * Background task that runs an IoTask and turns IOException failures into error text for the
 * reworder's onDone consumer.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class RewordJob implements StoppableTask {
    final IoTask job;
    final CommitMessageReworder host;

    RewordJob(CommitMessageReworder r, IoTask ai) {
        host = r;
        job = ai;
    }

    @Override public String getName() {
        return "AI Commit Message Reworder - Main";
    }

    @Override public void run2(@NotNull Flag flag) {
        try {
            job.run();
        } catch (IOException e) {
            // Cancellation, recognised by its root cause, ends the task silently.
            if (ExceptionUtils.getRootCause(e) instanceof CancelException) {
                return;
            }
            String message = e.getMessage();
            // A null exception message is shown as a placeholder.
            host.onDone.accept("Error when trying to reword commit messages:\n\n" + (message != null ? message : "<no error message>"));
        }
    }
}
