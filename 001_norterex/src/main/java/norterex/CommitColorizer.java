/*
 * Tints grid rows relative to a selected commit within the current revision list. setCommits
 * stores the revisions, selects the last one by default, and derives the two tint colors only
 * while they are unset. resetColors clears the tints so the next setCommits recomputes them. Node
 * colors use the selected tint and merge colors use the related tint, each only for rows that pass
 * colorIfRelated.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitColorizer extends BaseColorizer {
    private final CompareColorScheme colorScheme;
    @Nullable
    private Commit selectedCommit;
    @Nullable
    private Color selectedBackground;
    @Nullable
    private Color relatedBackground;
    private List commits;

    CommitColorizer(@NotNull final CompareColorScheme colorTheme) {
        super(colorTheme);
        colorScheme = colorTheme;
    }

    @Override
    @Nullable
    protected Color getNodeColor(@NotNull final GraphRow row) {
        return colorIfRelated(selectedBackground, row);
    }

    @Override
    @Nullable
    protected Color getMergeColor(@NotNull GraphRow row) {
        return colorIfRelated(relatedBackground, row);
    }

    public void setCommits(@NotNull final AnnotationSummary selectedCommits, final boolean isFocused,
                           @NotNull final DetailsPanel detailsPanel) {
        commits = selectedCommits.getRevisions();
        selectedCommit = commits.size() > 0 ? (Commit) CollectionUtils.getLast(commits) : null;
        if (selectedBackground == null) {
            // Focus picks a blend factor of 0.15, otherwise 0.1, between the scheme's shadow and
            // text colors.
            final double factor = isFocused ? 0.15d : 0.1d;
            selectedBackground = Colors.blendWithFactor(colorScheme.getShadowColor(), colorScheme.getTextColor(), factor);
        }

        if (relatedBackground == null) {
            // The related tint is derived from the selected tint, so both are rebuilt together
            // after resetColors.
            relatedBackground = Colors.scale(selectedBackground, 0.8d);
        }
    }

    @Override
    public void resetColors() {
        selectedBackground = null;
        relatedBackground = null;
    }

    public void setSelected(@Nullable final Commit commit) {
        selectedCommit = commit;
    }

    @Nullable
    private Color colorIfRelated(@Nullable final Color colorResult, @NotNull final GraphRow row) {
        // With no selection, no row gets a tint.
        if (selectedCommit == null) {
            return null;
        }

        final Commit rowCommit = row.getCommit();
        // Positions come from indexOf in commits, so a row commit missing from the list counts as
        // -1; a comparison result of zero or more returns the given color.
        if (rowCommit != null && Comparators.compareInts(commits.indexOf(rowCommit), commits.indexOf(selectedCommit)) >= 0) {
            return colorResult;
        }

        return null;
    }
}
