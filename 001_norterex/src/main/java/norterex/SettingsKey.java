package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result of one comparison: its input, the diff with its layout for both sides and the
 * unified view, and what it was computed with. Immutable; a change of selection, layout or
 * options gives a new instance.
 */
final class SettingsKey {
    @NotNull
    final DiffRequest request;
    @NotNull
    final ConfigurableItems compareState;
    @NotNull
    final Language language;
    @NotNull
    final MergedLineDiffResult diff;
    @NotNull
    final EditSet selection;
    final int revision;
    final boolean trimWhitespace;
    final boolean ignoreCase;
    final boolean ignoreComments;
    final String displayName;
    final String leftDescription;
    final String rightDescription;
    /**
     * The side changes without the unchanged spans.
     */
    @NotNull
    final List changes;
    /**
     * All side changes, the unchanged spans included.
     */
    @NotNull
    final List allChanges;
    @NotNull
    final DiffBlockList leftLayout;
    @NotNull
    final DiffBlockList rightLayout;
    @NotNull
    final DiffResult centerLayout;
    @Nullable
    final DiffOptions leftInput;
    @Nullable
    final DiffOptions rightInput;
    @NotNull
    final ContextualDiffRanges layout;
    @NotNull
    final CompareOptions compare;

    SettingsKey(@NotNull DiffRequest request, @NotNull ConfigurableItems compareState, @NotNull Language language,
                @NotNull MergedLineDiffResult diff, @NotNull EditSet selection, int revision,
                boolean trimWhitespace, boolean ignoreCase, boolean ignoreComments,
                String displayName, String leftDescription, String rightDescription,
                @NotNull List changes, @NotNull List allChanges,
                @NotNull DiffBlockList leftLayout, @NotNull DiffBlockList rightLayout, @NotNull DiffResult centerLayout,
                @Nullable DiffOptions leftInput, @Nullable DiffOptions rightInput,
                @NotNull ContextualDiffRanges layout, @NotNull CompareOptions compare) {
        this.request = request;
        this.compareState = compareState;
        this.language = language;
        this.diff = diff;
        this.selection = selection;
        this.revision = revision;
        this.trimWhitespace = trimWhitespace;
        this.ignoreCase = ignoreCase;
        this.ignoreComments = ignoreComments;
        this.displayName = displayName;
        this.leftDescription = leftDescription;
        this.rightDescription = rightDescription;
        this.changes = changes;
        this.allChanges = allChanges;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.centerLayout = centerLayout;
        this.leftInput = leftInput;
        this.rightInput = rightInput;
        this.layout = layout;
        this.compare = compare;
    }

    @NotNull
    public DiffRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return displayName + " (revision " + revision + ")";
    }
}
