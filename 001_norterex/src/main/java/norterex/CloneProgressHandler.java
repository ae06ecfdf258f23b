/*
 * Passes git clone messages to a GitMessageHandler and, after each stderr line, reports the
 * matched progress phase to an optional callback.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class CloneProgressHandler extends GitMessageHandler {
    final Consumer callback;

    CloneProgressHandler(CloneCommand owner, OutputListener outputWriter, ProgressTracker tracker, boolean quiet, Consumer callback) {
        super(outputWriter, tracker, quiet);
        this.callback = callback;
    }

    @Override
    public void printError(@NotNull String line) {
        super.printError(line);
        ProgressPhase phase = this.getMatchedPhase();
        // Either may be null: the callback is optional, and a line need not match any phase.
        if (this.callback != null && phase != null) {
            this.callback.accept(phase);
        }

    }
}
