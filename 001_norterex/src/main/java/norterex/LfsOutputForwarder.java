/*
 * Passes each of the five OutputListener callbacks it overrides, unchanged, to the wrapped
 * listener; listLocks hands it to the runner along with its own stdout and stderr streams.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LfsOutputForwarder implements OutputListener {
    /**
     * The listener given to listLocks; every callback ends up here.
     */
    final OutputListener delegate;

    LfsOutputForwarder(LfsCommand owner, OutputListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void writeOutput(@NotNull String data) {
        this.delegate.writeOutput(data);
    }

    @Override
    public void printOutput(@NotNull String line) {
        this.delegate.printOutput(line);
    }

    @Override
    public void printError(@NotNull String line) {
        this.delegate.printError(line);
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingDir, @NotNull List<String> command) {
        this.delegate.showExecutedCommand(workingDir, command);
    }
}
