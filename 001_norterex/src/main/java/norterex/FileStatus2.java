package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class FileStatus2 {
    public static final FileStatus2 CONFLICTED = new FileStatus2("Conflicted", 'C');
    public static final FileStatus2 REMOVED = new FileStatus2("Removed", 'R');
    public static final FileStatus2 ADDED = new FileStatus2("Added", 'A');
    public static final FileStatus2 INTENT_TO_ADD = new FileStatus2("Intent to add", 'a');
    public static final FileStatus2 MODIFIED = new FileStatus2("Modified", 'M');
    public static final FileStatus2 UNCHANGED = new FileStatus2("Unchanged", ' ');
    /**
     * Counts instances in declaration order, so UNCHANGED ends with index 5 and CONFLICTED with 0;
     * reordering the constants changes every index.
     */
    private static int nextOrdinal = 0;
    private final String label;
    private final char symbol;
    private final int index;

    /**
     * Intent to add counts as unchanged here; null is treated as not changed.
     */
    public static boolean isChanged(@Nullable FileStatus2 x) {
        return x != null && x != UNCHANGED && x != INTENT_TO_ADD;
    }

    /**
     * Null counts as unchanged only when missingIsUnchanged is true.
     */
    public static boolean isUnchangedOrMissing(@Nullable FileStatus2 x, boolean missingIsUnchanged) {
        return x == UNCHANGED || missingIsUnchanged && x == null;
    }

    public static Set setOf(FileStatus2... stats) {
        return new HashSet(Arrays.asList(stats));
    }

    private FileStatus2(String label, char symbol) {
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
