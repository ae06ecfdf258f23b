package norterex;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors rows by the age of their commit: the newer the commit, the stronger the shade. The age is
 * either the commit's position among the selection's commits or its date within their time span.
 */
final class AgeColorizer extends BaseColorizer {
    /**
     * Shade of the oldest and of the newest commit.
     */
    private static final double MIN_FACTOR = 0.03d;
    private static final double MAX_FACTOR = 0.3d;

    private final CompareColorScheme colorScheme;
    private final LineTextEditor view;
    /**
     * One shade per commit, computed on first use and dropped with resetColors.
     */
    private final Map shades = new HashMap();
    /**
     * Oldest first, as the selection sorts them.
     */
    private List commits = Collections.emptyList();
    private boolean byTime;
    private boolean darker;
    @Nullable
    private Date oldest;
    @Nullable
    private Date newest;

    AgeColorizer(@NotNull final CompareColorScheme colorScheme, @NotNull final LineTextEditor view) {
        super(colorScheme);
        this.colorScheme = colorScheme;
        this.view = view;
    }

    public void setCommits(@NotNull final AnnotationSummary selectedCommits, final boolean darker,
                           @NotNull final DetailsPanel detailsPanel) {
        this.commits = selectedCommits.getRevisions();
        this.darker = darker;
        this.oldest = null;
        this.newest = null;
        for (Commit commit : (List<Commit>) this.commits) {
            final Date date = commit.getDate();
            if (date == null) {
                continue;
            }
            if (this.oldest == null || date.before(this.oldest)) {
                this.oldest = date;
            }
            if (this.newest == null || date.after(this.newest)) {
                this.newest = date;
            }
        }
        this.shades.clear();
    }

    /**
     * Switches between age by date and age by position; the view is repainted on a change.
     */
    public void setByTime(final boolean byTime) {
        if (this.byTime == byTime) {
            return;
        }
        this.byTime = byTime;
        this.shades.clear();
        if (!this.view.isDisposed()) {
            this.view.updateColors();
        }
    }

    @Override
    @Nullable
    protected Color getNodeColor(@NotNull final GraphRow row) {
        final Commit commit = row.getCommit();
        if (commit == null) {
            return null;
        }
        Color shade = (Color) this.shades.get(commit);
        if (shade == null) {
            shade = computeShade(commit);
            this.shades.put(commit, shade);
        }
        return shade;
    }

    @Override
    @Nullable
    protected Color getMergeColor(@NotNull final GraphRow row) {
        final Commit merged = row.getMergedCommit();
        return merged != null ? computeShade(merged) : null;
    }

    @Override
    protected void resetColors() {
        this.shades.clear();
    }

    /**
     * An age of 1 is the newest commit, 0 the oldest; with a single commit or no time span every
     * commit counts as newest. Dark themes get a stronger shade so it stays visible.
     */
    @NotNull
    private Color computeShade(@NotNull final Commit commit) {
        double age = 1.0d;
        if (this.byTime) {
            final Date date = commit.getDate();
            if (date != null && this.oldest != null && this.newest != null && this.newest.after(this.oldest)) {
                age = (double) (date.getTime() - this.oldest.getTime()) / (double) (this.newest.getTime() - this.oldest.getTime());
            }
        } else {
            final int index = this.commits.indexOf(commit);
            if (index >= 0 && this.commits.size() > 1) {
                age = (double) index / (double) (this.commits.size() - 1);
            }
        }
        double factor = MIN_FACTOR + (MAX_FACTOR - MIN_FACTOR) * RangeUtils.clamp(0.0d, age, 1.0d);
        if (this.darker) {
            factor *= 1.5d;
        }
        return Colors.blendWithFactor(this.colorScheme.getShadowColor(), this.colorScheme.getSelectionColor(), factor);
    }
}
