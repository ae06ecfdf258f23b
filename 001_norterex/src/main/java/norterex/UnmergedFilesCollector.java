package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stdout lines are collected and stderr is dropped, so errors reach the caller only through the
 * exit code.
 */
class UnmergedFilesCollector implements OutputListener {
    final List collected;
    private final Set<String> seen = new HashSet<>();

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
        // Each stdout line names one path; with --unmerged a line also carries mode, hash and
        // stage before a tab, which are skipped, and each path is kept once.
        int tab = line.indexOf('\t');
        String path = tab >= 0 ? line.substring(tab + 1) : line;
        if (this.seen.add(path)) {
            this.collected.add(FsPath.fromPath(path));
        }
    }

    @Override
    public void printError(@NotNull String line) {
    }

    @Override
    public void flush() {
    }
}
