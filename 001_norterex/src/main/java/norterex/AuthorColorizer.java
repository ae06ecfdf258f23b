package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors rows by the author of their commit: every author of the selection gets a hue of its own,
 * spread evenly over the color wheel in the order of the selection's authors.
 */
final class AuthorColorizer extends BaseColorizer {
    /**
     * Share of the author's hue in the row background; dark themes get a stronger one.
     */
    private static final double LIGHT_FACTOR = 0.18d;
    private static final double DARK_FACTOR = 0.3d;

    private final CompareColorScheme colorScheme;
    private final LineTextEditor view;
    /**
     * Short author name to its color, computed on first use and dropped with resetColors.
     */
    private final Map colors = new HashMap();
    private List authors = new ArrayList();
    @Nullable
    private AnnotationSummary selection;
    private boolean darker;

    AuthorColorizer(@NotNull final CompareColorScheme colorScheme, @NotNull final LineTextEditor view) {
        super(colorScheme);
        this.colorScheme = colorScheme;
        this.view = view;
    }

    public void setCommits(@NotNull final AnnotationSummary selectedCommits, final boolean darker,
                           @NotNull final DetailsPanel detailsPanel) {
        this.selection = selectedCommits;
        this.authors = new ArrayList(selectedCommits.getAuthors());
        this.darker = darker;
        this.colors.clear();
    }

    @Override
    @Nullable
    protected Color getNodeColor(@NotNull final GraphRow row) {
        return colorOf(row.getCommit());
    }

    @Override
    @Nullable
    protected Color getMergeColor(@NotNull final GraphRow row) {
        return colorOf(row.getMergedCommit());
    }

    @Override
    protected void resetColors() {
        this.colors.clear();
    }

    @Nullable
    private Color colorOf(@Nullable final Commit commit) {
        if (commit == null || this.selection == null || this.view.isDisposed()) {
            return null;
        }
        // The commit's author, in the short form the selection lists its authors in.
        final String author = this.selection.getShortAuthor(commit.getHash());
        final int index = author != null ? this.authors.indexOf(author) : -1;
        if (index < 0) {
            return null;
        }
        Color color = (Color) this.colors.get(author);
        if (color == null) {
            final float hue = 360f * index / this.authors.size();
            final Color authorColor = new Color(new RGB(hue, 0.6f, 0.9f));
            color = Colors.blendWithFactor(this.colorScheme.getShadowColor(), authorColor, this.darker ? DARK_FACTOR : LIGHT_FACTOR);
            this.colors.put(author, color);
        }
        return color;
    }
}
