/*
 * Supplies the Assignee column of the comment table, which sorts and shows rows by their
 * getParents name list. getKey joins the names with ", " into one string, and compare sorts on
 * that string first. When two joined strings tie, compare walks both lists in order to break the
 * tie. The chosen direction is applied once, at the end.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AssigneeColumn extends StringKeyColumn {
    public AssigneeColumn() {
        super("Assignee");
    }

    @Override
    public int compare(@NotNull CommentRow first, @NotNull CommentRow second, boolean reversed) {
        // Joined keys decide most rows. Lists with different joined strings never reach the
        // element walk below.
        int result = Comparators.compareNullable(getKey(first), getKey(second));
        if (result != 0) {
            return Comparators.applyDirection(result, reversed);
        } else {
            List firstNames = first.getParents();
            List secondNames = second.getParents();

            // Equal keys can still hide different lists: ["a, b"] and ["a", "b"] both join to "a,
            // b", and so do ["null"] and [null], because StringBuilder appends a null name as
            // "null". The walk compares element by element, nullity first, so such pairs still get
            // an order.
            for(int i = 0; i < Math.min(firstNames.size(), secondNames.size()); ++i) {
                String name = (String)firstNames.get(i);
                String otherName = (String)secondNames.get(i);
                result = Comparators.compareNullity(name, otherName);
                if (result != 0) {
                    break;
                }

                result = Comparators.compareNullable(name, otherName);
                if (result != 0) {
                    break;
                }
            }

            if (result == 0) {
                int size = firstNames.size();
                int otherSize = secondNames.size();
                // Empty and non-empty lists are ordered through the same nullity rule by mapping
                // an empty list to null. Only then are the lengths compared as numbers.
                result = Comparators.compareNullity(size == 0 ? null : "", otherSize == 0 ? null : "");
                if (result == 0) {
                    result = Comparators.compareInts(size, otherSize);
                }
            }

            return Comparators.applyDirection(result, reversed);
        }
    }

    @Override
    @Nullable
    public String getKey(@NotNull CommentRow node) {
        // No parents gives an empty string, not null.
        StringBuilder builder = new StringBuilder();
        Iterator iterator = node.getParents().iterator();

        while(iterator.hasNext()) {
            String name = (String)iterator.next();
            builder.append(name);
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        return builder.toString();
    }
}
