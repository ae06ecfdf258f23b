/*
 * Fixed set of index status constants, each with a label, a one-character symbol and an index
 * assigned in declaration order.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class IndexStatus {
    public static final IndexStatus CONFLICTED = new IndexStatus("Conflicted", 'C');
    public static final IndexStatus REMOVED = new IndexStatus("Removed", 'R');
    public static final IndexStatus ADDED = new IndexStatus("Added", 'A');
    public static final IndexStatus INTENT_TO_ADD = new IndexStatus("Intent to add", 'a');
    public static final IndexStatus MODIFIED = new IndexStatus("Modified", 'M');
    public static final IndexStatus UNCHANGED = new IndexStatus("Unchanged", ' ');
    /**
     * The constants above are built before this initializer runs, so they take 0 to 5 counting up
     * from the field's default value (CONFLICTED 0, UNCHANGED 5). The explicit reset to 0 happens
     * only afterwards.
     */
    private static int nextOrdinal = 0;
    private final String label;
    private final char symbol;
    private final int index;

    public static boolean isChanged(@Nullable IndexStatus x) {
        // Null and intent-to-add both count as not changed. For example, ADDED is changed and
        // INTENT_TO_ADD is not.
        return x != null && x != UNCHANGED && x != INTENT_TO_ADD;
    }

    public static boolean isUnchangedOrMissing(@Nullable IndexStatus x, boolean missingIsUnchanged) {
        // Null counts only when missingIsUnchanged is true, and INTENT_TO_ADD never counts.
        return x == UNCHANGED || missingIsUnchanged && x == null;
    }

    public static Set setOf(IndexStatus... stats) {
        // Duplicates collapse. Equality is by identity because equals is not overridden.
        return new HashSet(Arrays.asList(stats));
    }

    private IndexStatus(String label, char symbol) {
        this.label = label;
        this.symbol = symbol;
        this.index = nextOrdinal++;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public String getLabel() {
        return this.label;
    }

    public char getSymbol() {
        return this.symbol;
    }

    public int getIndex() {
        return this.index;
    }
}
