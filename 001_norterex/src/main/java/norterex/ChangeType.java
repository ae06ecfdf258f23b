package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public class ChangeType extends FieldConstants {
    public static final ChangeType EMPTY = new ChangeType("empty", 0);
    public static final ChangeType FILES = new ChangeType("files", 1);
    public static final ChangeType IMMEDIATES = new ChangeType("immediates", 2);
    public static final ChangeType INFINITY = new ChangeType("infinity", 3);
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(EMPTY, FILES, IMMEDIATES, INFINITY));
    /**
     * The names that file events and change marks use for the same four depths: an event on one
     * path, on a directory and its direct children, or on a whole tree. A created or deleted path
     * affects its whole tree.
     */
    public static final ChangeType EXACT = EMPTY;
    public static final ChangeType MODIFIED = EMPTY;
    public static final ChangeType NON_RECURSIVE = FILES;
    public static final ChangeType PARENT = IMMEDIATES;
    public static final ChangeType RECURSIVE = INFINITY;
    public static final ChangeType CREATED = INFINITY;
    public static final ChangeType DELETED = INFINITY;
    /**
     * Repository-level events: a configuration change touches no file of the tree; a bisect step or a
     * change of the repository state (such as a hard reset) may change the whole tree.
     */
    public static final ChangeType CONFIG = EMPTY;
    public static final ChangeType BISECT = INFINITY;
    public static final ChangeType REPOSITORY_STATE = INFINITY;
    /**
     * rank gives the order EMPTY < FILES < IMMEDIATES < INFINITY. Comparisons use only rank.
     */
    private final int rank;

    public static boolean isAtLeast(ChangeType changeType, ChangeType changeType2) {
        return changeType.rank >= changeType2.rank;
    }

    /**
     * Null means absent, so max(null, x) is x. On equal rank the first argument wins.
     */
    @Nullable
    @Contract("null, null -> null; _, _ -> !null")
    public static ChangeType max(@Nullable ChangeType changeType, @Nullable ChangeType changeType2) {
        if (changeType == null) {
            return changeType2;
        }
        if (changeType2 == null) {
            return changeType;
        }
        return isAtLeast(changeType, changeType2) ? changeType : changeType2;
    }

    private ChangeType(String str, int i) {
        super(str);
        this.rank = i;
    }
}
