/*
 * Appends each stdout line of git ls-files as an FsPath to the caller's list, and does nothing for
 * any other callback.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UntrackedFilesCollector implements OutputListener {
    final List collected;

    UntrackedFilesCollector(LsFilesCommand owner, List collected) {
        this.collected = collected;
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingDir, @NotNull List<String> command) {
    }

    @Override
    public void writeOutput(@NotNull String data) {
    }

    @Override
    public void printOutput(@NotNull String line) {
        // Unlike the unmerged collector, there is no tab split and no duplicate check; each line
        // is taken whole as one path.
        this.collected.add(FsPath.fromPath(line));
    }

    @Override
    public void printError(@NotNull String line) {
    }

    @Override
    public void flush() {
    }
}
