/*
 * Holds one built row: the node's id, its row number, parent ids, connectors, the tree object read
 * for it and the tracked commit ids. Every field is set once in the constructor, which asserts at
 * least one connector. The getters return the stored arrays and set themselves, so callers share
 * them with the row.
 */
package norterex;

import static norterex.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubtreeGraphRow {

    private final Sha1Digest commit;
    private final int row;
    private final Sha1Digest[] parents;
    private final Connector[] connectors;
    private final Commit2 layout;
    private final Set trackedCommits;

    /**
     * Row numbers from SubtreeGraphBuilder are 0 or negative, counting down in sorted order.
     */
    SubtreeGraphRow(@NotNull Sha1Digest commit, int row, @NotNull Sha1Digest[] parents, @NotNull Connector[] connectors, @NotNull Commit2 layout, Set trackedCommits) {
        assertTrue(connectors.length >= 1);

        this.commit = commit;
        this.row = row;
        this.parents = parents;
        this.connectors = connectors;
        this.layout = layout;
        this.trackedCommits = trackedCommits;
    }

    @Override
    public String toString() {
        // Formats the row as id@row, the parent ids in brackets, then the tree object's committer
        // date and short message.
        return commit + "@" + row + " [" + Arrays.toString(parents) + "] " + layout.getCommitterDate() + " " + layout.getShortMessage();
    }

    @NotNull
    public Sha1Digest getCommit() {
        return commit;
    }

    public int getRow() {
        return row;
    }

    @NotNull
    public Connector[] getConnectors() {
        return connectors;
    }

    @NotNull
    public Sha1Digest[] getParents() {
        return parents;
    }

    @NotNull
    public Commit2 getLayout() {
        return layout;
    }

    /**
     * Not annotated NotNull, yet SubtreeGraphBuilder always passes a set, which is empty when
     * nothing was marked.
     */
    public Set getTrackedCommits() {
        return trackedCommits;
    }

}
