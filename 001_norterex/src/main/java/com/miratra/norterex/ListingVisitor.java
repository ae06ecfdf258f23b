/*
 * Listener for a status walk that prints changed entries to a stream and collects the paths of
 * content-state callbacks. The counter array and path list are owned by the caller, who reads them
 * once the walk is done. Cancellation handling comes from the base listener through the flag given
 * to it.
 */
package com.miratra.norterex;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.DetailedStatus;
import norterex.IndexStatus;
import norterex.WorkTreeFileStatus;
import norterex.GitStatusEntry;
import norterex.CancelAwareListener;
import norterex.Flag;
import norterex.FsPath;
import norterex.IndexNode;
import norterex.StatusRequest;

class ListingVisitor extends CancelAwareListener {

    /**
     * Only element 0 is used. It counts every entry seen, including unchanged ones that are not
     * printed.
     */
    final int[] counts;
    final PrintStream output;
    final List paths;
    final Path root;

    ListingVisitor(Flag cancellation, int[] counts, PrintStream output, List paths, Path root) {
        super(cancellation);
        this.counts = counts;
        this.output = output;
        this.paths = paths;
        this.root = root;
    }

    @Override
    public void onEntryStatus(@NotNull DetailedStatus entry) {
        // Counted before the unchanged check, so the count is the total number of entries, not the
        // number of printed lines.
        counts[0]++;

        StatusRequest workTreeStatus = entry.getWorkingTreeStatus();
        IndexNode indexStatus = entry.getIndexStatus();

        // Skipped only when both sides are unchanged. An entry with a null index status is always
        // printed, even if its work tree is unchanged.
        if (WorkTreeFileStatus.isUnchangedState(workTreeStatus.getType()) && indexStatus != null && indexStatus.getType() == IndexStatus.UNCHANGED) {
            return;
        }

        char workTree = workTreeStatus.getType().getSymbol();
        char index = indexStatus != null ? indexStatus.getType().getSymbol() : ' ';

        // With work-tree symbol X and index symbol Y, this prints "  X Y   " followed by the path.
        output.println("  " + workTree + " " + index + "   " + entry.getPath());
    }

    @Override
    public void onContentState(@NotNull GitStatusEntry state) {
        // Each path is resolved against root before it is added, so the list holds full paths, not
        // repository-relative ones.
        paths.add(FsPath.resolveChecked(root, state.getPath()));
    }

}
