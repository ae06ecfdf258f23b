/*
 * Sorts and labels issues by the first entry of their link list, read as a version: the label is
 * the version's description and the order follows the version's position.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares issues by the first item of their links.
 */
class FixVersionComparator extends TextComparator {

    /**
     * The view argument is not stored.
     */
    FixVersionComparator(JiraCommitMessageSelect view, String itemType) {
        super(itemType);
    }

    @Nullable
    public String getKey(@NotNull JiraIssue item) {
        // Be lax when the version is not set
        JiraVersion version = firstItem(item);
        return version != null ? version.getDescription() : "";
    }

    /**
     * Issues without links get Integer.MAX_VALUE as position, so they come after every versioned
     * issue before applyDirection adjusts the result for sortOrder. For example, positions 3 and
     * none compare as 3 < MAX_VALUE.
     */
    public int compareFirst(@NotNull JiraIssue view1, @NotNull JiraIssue view2, boolean sortOrder) {
        final JiraVersion version1 = firstItem(view1);
        final JiraVersion version2 = firstItem(view2);

        int compare = Comparators.compareInts(
            version1 != null ? version1.getPosition() : Integer.MAX_VALUE,
            version2 != null ? version2.getPosition() : Integer.MAX_VALUE
        );
        return Comparators.applyDirection(compare, sortOrder);
    }

    @Nullable
    private JiraVersion firstItem(@NotNull JiraIssue view) {
        List links = view.getLinks();
        // The first link is cast to JiraVersion, so any other type there throws.
        return links.isEmpty() ? null : (JiraVersion) links.getFirst();
    }

    @Override
    @Nullable
    public String toText(@NotNull Object item) {
        return getKey((JiraIssue) item);
    }

    @Override
    public int compare(@NotNull Object item1, @NotNull Object item2, boolean sortOrder) {
        return compareFirst((JiraIssue) item1, (JiraIssue) item2, sortOrder);
    }

}
