/*
 * Fixed set of issue types mapped from numeric string IDs, with UNKNOWN as the fallback for
 * anything unmatched.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class IssueType {
    private static final IssueType BUG = new IssueType("bug", "1");
    private static final IssueType NEW_FEATURE = new IssueType("new-feature", "2");
    private static final IssueType TASK = new IssueType("task", "3");
    private static final IssueType IMPROVEMENT = new IssueType("improvement", "4");
    private static final IssueType UNKNOWN = new IssueType("unknown", null);
    private static final List ALL = List.of(BUG, NEW_FEATURE, TASK, IMPROVEMENT, UNKNOWN);
    private final String name;
    private final String id;

    /**
     * Linear search over ALL; UNKNOWN's null ID never matches, so fromId("3") gives TASK while "7"
     * or null falls through to UNKNOWN.
     */
    public static IssueType fromId(String id) {
        Iterator it = ALL.iterator();
        while (it.hasNext()) {
            IssueType type = (IssueType) it.next();
            if (type.id != null && type.id.equals(id)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    private IssueType(String name, @Nullable String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the lowercase name, such as "new-feature", rather than the ID.
        return this.name;
    }
}
