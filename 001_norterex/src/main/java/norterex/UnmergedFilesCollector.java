package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stdout lines are collected and stderr is dropped, so errors reach the caller only through the
 * exit code.
 */
class UnmergedFilesCollector implements OutputListener {
    final List collected;

    UnmergedFilesCollector(LsFilesCommand owner, List collected) {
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
        // Each stdout line becomes one path; with --unmerged a line also carries mode, hash and
        // stage, all passed as is.
        this.collected.add(FsPath.fromPath(line));
    }

    @Override
    public void printError(@NotNull String line) {
    }

    @Override
    public void flush() {
    }
}
