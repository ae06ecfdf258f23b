/*
 * Edge and text styling for the commit graph, layered on a delegating ref color scheme. paint lets
 * the delegate style an edge first and then dashes edges where the source is the first parent of
 * the target. It widens an edge to 5 when dimMerges is on, the target has branch status, and
 * either the source or one of the listed cells has branch status. getHighlightColor greys merge
 * commits when the merge-gray property is true and otherwise defers to the delegate.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeCommitGrayStyle
extends DelegatingRefColors {
    /**
     * Read once when the class is initialised, not on each call.
     */
    private static final boolean mergeGrayEnabled = new MergeCommitsGrayProp().getValueSynchronized();
    private final GraphColors graphColors;
    private final HeadLineStyler highlighter;
    private boolean dimMerges;

    public MergeCommitGrayStyle(CommitSelectionListener graphColorScheme, ThemeColorProvider colorSettings) {
        super(graphColorScheme);
        this.graphColors = new GraphColors(colorSettings);
        this.highlighter = new HeadLineStyler(colorSettings);
    }

    @Override
    public void commitChanged(@Nullable CommitGraph commitSelection) {
        super.commitChanged(commitSelection);
        // Recomputed on every commit change from the highlighter's strong-head-line state.
        this.dimMerges = this.highlighter.isStrongHeadLine();
    }

    @Override
    public void paint(GraphEdge edge, List list, boolean selected, boolean focused, GraphCanvas painter) {
        super.paint(edge, list, selected, focused, painter);
        CommitNode commit = (CommitNode)edge.getFromValue();
        CommitNode commit2 = (CommitNode)edge.getTo().getValue();
        if (commit.isFirstParentOf(commit2)) {
            painter.setDashed(true);
        }
        // Edges whose target has no branch status keep the delegate's width.
        if (!MergeCommitGrayStyle.hasBranchStatus(commit2)) {
            return;
        }
        if (MergeCommitGrayStyle.hasBranchStatus(commit) && this.dimMerges) {
            painter.setWidth(5);
            return;
        }
        for (GraphLayoutNode cellStyle : (List<GraphLayoutNode>)list) {
            // The loop stops at the first listed cell that has branch status while dimming is on.
            if (!MergeCommitGrayStyle.hasBranchStatus((CommitNode)cellStyle.getValue()) || !this.dimMerges) continue;
            painter.setWidth(5);
            return;
        }
    }

    @Override
    @Nullable
    public Color getHighlightColor(@NotNull GraphLayoutNode cellStyle, boolean selected) {
        if (cellStyle == null) {
            MergeCommitGrayStyle.throwNotNull(0);
        }
        if (mergeGrayEnabled && MergeCommitGrayStyle.isMergeCommit(cellStyle)) {
            return this.graphColors.getForegroundLightColor();
        }
        return super.getHighlightColor(cellStyle, selected);
    }

    /**
     * Counts as a merge commit here when it has an id, more than one child cell and no ref. For
     * example, a node with two children and no ref is greyed.
     */
    private static boolean isMergeCommit(GraphLayoutNode cellStyle) {
        CommitNode commit = (CommitNode)cellStyle.getValue();
        return commit.getCommitId() != null && cellStyle.getChildren().size() > 1 && commit.getCommitRef() == null;
    }

    /**
     * Branch status means a non-null tagging value other than NOT_MAIN_LINE.
     */
    private static boolean hasBranchStatus(@NotNull CommitNode commit) {
        if (commit == null) {
            MergeCommitGrayStyle.throwNotNull(1);
        }
        ModifyBlocker modifyBlocker = commit.getTagging();
        return modifyBlocker != null && modifyBlocker != ModifyBlocker.NOT_MAIN_LINE;
    }

    /**
     * Always reports argument "0", whatever index is passed.
     */
    private static void throwNotNull(int index) {
        String text = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(text);
    }
}
