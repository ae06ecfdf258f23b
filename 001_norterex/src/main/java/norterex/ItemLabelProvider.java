/*
 * Gives each issue's type as its display text for the delegating comparator; the parent argument
 * is not kept.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the type of an issue as its text.
 */
class ItemLabelProvider extends DelegatingComparator {

    ItemLabelProvider(JiraCommitMessageSelect parent, String parse) {
        super(parse);
    }

    @Nullable
    public String getDisplayText(@NotNull JiraIssue view) {
        return view.getType();
    }

    @Override
    @Nullable
    public String toText(@NotNull Object item) {
        return getDisplayText((JiraIssue) item);
    }

}
