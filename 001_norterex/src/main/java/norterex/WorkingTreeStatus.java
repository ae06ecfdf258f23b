/*
 * Closed set of working-tree states, each a singleton with a display label and a one-character
 * code. The constructor is private, so values are compared by identity. Static sets group the
 * states, and the helper methods test membership or build new sets. Constants initialize in
 * declaration order, so a set can only name constants declared above it.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class WorkingTreeStatus {
    public static final WorkingTreeStatus EMPTY = new WorkingTreeStatus("Empty", 'E');
    public static final WorkingTreeStatus INACTIVE = new WorkingTreeStatus("Inactive", 'I');
    public static final WorkingTreeStatus MISSING = new WorkingTreeStatus("Missing", 'X');
    public static final WorkingTreeStatus MODIFIED = new WorkingTreeStatus("Modified", 'M');
    public static final WorkingTreeStatus NESTED_ROOT = new WorkingTreeStatus("Nested Root", 'N');
    public static final WorkingTreeStatus SKIPPED = new WorkingTreeStatus("Skipped", '/');
    public static final WorkingTreeStatus UNINITIALIZED = new WorkingTreeStatus("Uninitialized", 'U');
    public static final WorkingTreeStatus UNCHANGED = new WorkingTreeStatus("Unchanged", ' ');
    /**
     * The label is fixed once, at class initialization, from
     * WorkTreeStatusScanner.assumeValidDisabled. The code 's' is shared with ASSUMED_MODIFIED, so
     * the code alone cannot tell the two apart.
     */
    public static final WorkingTreeStatus ASSUMED_UNCHANGED = new WorkingTreeStatus("Unchanged (" + (WorkTreeStatusScanner.assumeValidDisabled ? "Assumed and Actually" : "Assumed") + ")", 's');
    public static final WorkingTreeStatus ASSUMED_MODIFIED = new WorkingTreeStatus("Unchanged (Assumed but Modified)", 's');
    public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(EMPTY, INACTIVE, MISSING, MODIFIED, NESTED_ROOT, UNINITIALIZED, UNCHANGED, ASSUMED_UNCHANGED, ASSUMED_MODIFIED, SKIPPED)));
    public static final Set UNCHANGED_STATES = Collections.unmodifiableSet(new HashSet(Arrays.asList(UNCHANGED, ASSUMED_UNCHANGED, ASSUMED_MODIFIED)));
    /**
     * Unlike ALL and UNCHANGED_STATES, this set comes from setOf and is a modifiable HashSet.
     */
    public static final Set ASSUMED_STATES = setOf(ASSUMED_UNCHANGED, ASSUMED_MODIFIED);
    private final String label;
    private final char code;

    /**
     * A null type gives false.
     */
    public static boolean isUnchangedOrModified(@Nullable WorkingTreeStatus type) {
        return UNCHANGED_STATES.contains(type) || type == MODIFIED;
    }

    /**
     * EMPTY and UNINITIALIZED count as non-displayed only when includeEmptyNodes is true; the
     * three unchanged states, SKIPPED and INACTIVE always count, and null never does.
     */
    public static boolean isNonDisplayed(@Nullable WorkingTreeStatus type, boolean includeEmptyNodes) {
        return UNCHANGED_STATES.contains(type)
                || type == SKIPPED
                || type == INACTIVE
                || includeEmptyNodes && type == EMPTY
                || includeEmptyNodes && type == UNINITIALIZED;
    }

    /**
     * setOf and union each return a new modifiable HashSet and leave their arguments unchanged.
     */
    public static Set setOf(WorkingTreeStatus... types) {
        Set result = new HashSet();
        result.addAll(Arrays.asList(types));
        return result;
    }

    public static Set union(Set a, Set b) {
        Set result = new HashSet();
        result.addAll(a);
        result.addAll(b);
        return result;
    }

    private WorkingTreeStatus(String label, char code) {
        this.label = label;
        this.code = code;
    }

    @Override
    public String toString() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public char getCode() {
        return code;
    }
}
