/*
 * Wraps a line-based text editor whose rows are TreeNode2 objects holding NodeListEntry values,
 * and maps between rows and entries through a GraphPositionCache that stores each entry's start
 * and end row. The constructor binds the cache to this editor and wires the side StripeBar, if
 * there is one, so that clicking a stripe selects the clicked entry and focuses the editor. The
 * selection methods read an entry's row range from the cache and turn it into character offsets
 * for updateLine and the caret. update rebuilds those ranges, so it has to run after the rows
 * change and before they are queried again. The ScrollSyncPane methods at the end expose rows, row
 * ranges and pixel scrolling under generic Object keys.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractStripeTree extends LineTextEditor implements ScrollSyncPane {
    private final String name;
    /**
     * Holds the start and end row of each entry; isReady treats an empty cache as not ready.
     */
    private final GraphPositionCache nodeIndex;

    protected AbstractStripeTree(
        @NotNull final String name, @NotNull Composite parent,
        @NotNull RowStyler rowStyler,
        @NotNull FontSettings fontSettings,
        @NotNull GraphPositionCache nodeIndex,
        @NotNull CompareColorScheme colorScheme) {
        super(parent, rowStyler, fontSettings, colorScheme);
        this.name = name;
        this.nodeIndex = nodeIndex;
        this.nodeIndex.setModel(this);
        // The side control may be absent, and then no tooltip or stripe click handling is set up.
        StripeBar stripeBar = getSideControl();
        if (stripeBar != null) {
            stripeBar.setTooltip(name);
            // Clicked stripe items are cast to NodeListEntry, so the stripe bar must be fed such
            // nodes.
            stripeBar.addChangeStripeListener(
                item -> {
                    select((NodeListEntry) item);
                    focus();
                });
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Nullable
    public Integer getStartRow(NodeListEntry item) {
        return nodeIndex.getStart(item);
    }

    @Nullable
    public Integer getEndRow(NodeListEntry item) {
        return nodeIndex.getEnd(item);
    }

    @Override
    public boolean isReady() {
        return !nodeIndex.isEmpty();
    }

    @Nullable
    public NodeListEntry getNext(NodeListEntry item) {
        return nodeIndex.findPrevious(item);
    }

    @Nullable
    public NodeListEntry getNodeAt(int line) {
        // When getRow has no row for the line, null is returned instead of an entry.
        TreeNode2 se = (TreeNode2)getRow(line);
        return se != null ? (NodeListEntry)se.getValue() : null;
    }

    public final boolean canMoveUp() {
        NodeListEntry sel = getSelectedNode();
        if (sel == null) {
            return false;
        }
        return !(nodeIndex.contains(sel) && getCaretLine() == getRowCount() - 1);
    }

    public final boolean hasNextChange() {
        return getSelectedNode() != null;
    }

    public final boolean hasPreviousChange() {
        // True when findNextNode finds an earlier entry with non-visible content before the
        // caret's entry.
        return findNextNode() != null;
    }

    /**
     * Rebuilds the row ranges of the nodes from the current rows, then refreshes the rows.
     */
    public final void update() {
        nodeIndex.rebuild();
        layoutChildren(false);
    }

    /**
     * Names the text widget, so it can be told apart from the other panes'.
     */
    public final void setName(@NotNull String name) {
        getTextWidget().setData("name", name);
    }

    public final void showSelection() {
        getTextWidget().showSelection();
    }

    /**
     * Reveals the rows from startRow up to endRow and puts the caret at the start of startRow.
     */
    public final void selectRange(int startRow, int endRow) {
        int startOffset = getLineStartOffset(startRow);
        // The end offset is the start of endRow, so endRow's own text is left out; direction 0 is
        // passed.
        updateLine(startOffset, getLineStartOffset(endRow), 0);
        setCaretOffset(startOffset);
    }

    @NotNull
    public GraphPositionCache getNodeIndex() {
        return nodeIndex;
    }

    /**
     * Starts at the entry after node, never node itself, and steps past every entry whose content
     * reports visible. Returns the first entry whose content is not visible, or null at the end of
     * the list.
     */
    @Nullable
    public final NodeListEntry findVisibleSibling(
        @NotNull NodeListEntry node) {
        NodeListEntry sibling = node.getNext();
        while (sibling != null && sibling.getContent().isVisible()) {
            sibling = sibling.getNext();
        }
        return sibling;
    }

    @Nullable
    public final NodeListEntry getCurrentNode() {
        // Resolves the caret line through findNeighbour, so it shares that method's null cases.
        return findNeighbour(getCaretLine());
    }

    @Nullable
    public NodeListEntry getNodeForRow(int row) {
        TreeNode2 el = (TreeNode2)getRow(row);
        return el != null ? (NodeListEntry)el.getValue() : null;
    }

    @Nullable
    public Pair2 getRange(int startRow, int endRow) {
        // Callers must pass startRow <= endRow; either row missing gives null.
        Assertions.assertTrue(startRow <= endRow);
        TreeNode2 vonEl = (TreeNode2)getRow(startRow);
        TreeNode2 bisEl = (TreeNode2)getRow(endRow);
        if (vonEl == null || bisEl == null) {
            return null;
        }

        NodeListEntry von = (NodeListEntry)vonEl.getValue();
        // A visible start entry is replaced by the first non-visible entry after it, which may be
        // null.
        if (von.getContent().isVisible()) {
            von = findVisibleSibling(von);
        }
        NodeListEntry bis = (NodeListEntry)bisEl.getValue();
        // Walks the end entry backwards over visible entries. Reaching the start row's original
        // entry, or the head of the list, means no non-visible end exists, so the result is null.
        while (bis.getContent().isVisible()) {
            if (bis == vonEl.getValue()) {
                return null;
            }
            bis = bis.getPrevious();
            if (bis == null) {
                return null;
            }
        }
        // von can still be null here when no non-visible entry follows the start row's entry.
        return new Pair2(von, bis);
    }

    /**
     * A non-visible entry on the row is returned as it is. For a visible one, the cache's previous
     * entry is tried on a group's first row and its next entry on a group's last row. A row that
     * is both tries previous first, and null results when neither applies or both lookups fail.
     */
    @Nullable
    public NodeListEntry findNeighbour(int line) {
        TreeNode2 see = (TreeNode2)getRow(line);
        if (see == null) {
            return null;
        }

        NodeListEntry se = (NodeListEntry)see.getValue();
        if (!se.getContent().isVisible()) {
            return se;
        }

        if (see.isGroupStart(this, line)) {
            NodeListEntry previous = nodeIndex.findPrevious(se);
            if (previous != null) {
                return previous;
            }
        }

        if (see.isGroupEnd(this, line)) {
            NodeListEntry next = nodeIndex.findNext(se);
            if (next != null) {
                return next;
            }
        }

        return null;
    }

    public final void select(@Nullable NodeListEntry node) {
        selectNode(node, 0);
    }

    public final void selectNode(@Nullable NodeListEntry node, int direction) {
        if (node == null) {
            return;
        }
        // Entries that have no start row in the cache are ignored. getEnd is unboxed into an int,
        // so an end has to exist whenever a start does.
        Integer startRow = nodeIndex.getStart(node);
        if (startRow == null) {
            return;
        }
        int endRow = nodeIndex.getEnd(node);
        int lineCount = getRowCount();
        int caretOffset;
        List edges = null;
        // A start row at or past the row count has no line offset, so the caret goes to the end of
        // the text and no lane segments are looked up.
        if (startRow < lineCount) {
            caretOffset = getLineStartOffset(startRow);
            edges = nodeIndex.getEdges(startRow);
        } else {
            caretOffset = getLines().getCharCount();
        }
        // With lane segments on the start row, only the first segment's span is highlighted, its
        // offsets relative to the row start. For example, a row offset of 40 with a segment from 3
        // to 7 highlights 43 to 47. Otherwise the span runs from the start row to the start of
        // endRow, or to the end of the text when endRow is past the last row.
        if (edges != null && edges.size() > 0) {
            LaneSegment edge = (LaneSegment)edges.getFirst();
            int startOffset = edge.getStart() + caretOffset;
            int endOffset = edge.getEnd() + caretOffset;
            updateLine(startOffset, endOffset, direction);
            setCaretOffset(startOffset);
        } else {
            int startOffset = caretOffset;
            int endOffset = endRow >= lineCount
                ? getLines().getCharCount()
                : getLineStartOffset(endRow);
            updateLine(startOffset, endOffset, direction);
            setCaretOffset(startOffset);
        }
    }

    @Nullable
    public NodeListEntry getSelectedNode() {
        // Goes through findVisibleSibling, so the result is the first non-visible entry after the
        // caret row's entry.
        TreeNode2 sel = (TreeNode2)getRow(getCaretLine());
        return sel != null ? findVisibleSibling((NodeListEntry)sel.getValue()) : null;
    }

    @Nullable
    public NodeListEntry findNextNode() {
        final int line = getCaretLine();
        TreeNode2 se = (TreeNode2)getRow(line);
        if (se == null) {
            return null;
        }
        NodeListEntry sel = (NodeListEntry)se.getValue();
        // Starts from the entry before the caret row's entry. If that entry is in the cache, it
        // steps one further back only when the row above the caret holds a different entry; on the
        // first row there is nothing above, so it returns null.
        NodeListEntry nn = sel.getPrevious();
        if (nodeIndex.contains(nn)) {
            if (line == 0) {
                return null;
            }
            se = (TreeNode2)getRow(line - 1);
            if (se.getValue() != sel) {
                nn = nn.getPrevious();
            }
        }

        // Skips visible entries backwards until a non-visible one or the head of the list is
        // reached.
        while (nn != null && nn.getContent().isVisible()) {
            nn = nn.getPrevious();
        }
        return nn;
    }

    @Nullable
    @Override
    public Object getKeyAt(int line) {
        // The ScrollSyncPane keys from here on are NodeListEntry values; the methods that take an
        // item cast it and fail on any other type.
        return getNodeAt(line);
    }

    @Nullable
    @Override
    public Object getParentKey(Object item) {
        return getNext((NodeListEntry)item);
    }

    @Nullable
    @Override
    public Integer getEndLine(Object item) {
        return getEndRow((NodeListEntry)item);
    }

    @Nullable
    @Override
    public Integer getStartLine(Object item) {
        return getStartRow((NodeListEntry)item);
    }

    @Override
    public int getViewportHeight() {
        return getClientHeight();
    }

    @Override
    public boolean isActive() {
        return isFocused();
    }

    @Override
    public int getScrollOffset() {
        return getTopPixel();
    }

    @Override
    public void setScrollOffset(int offset) {
        onScrollChanged(offset);
    }

    @Override
    public int getMaxScrollOffset() {
        return getMaxScrollPixel();
    }

    @Override
    public int getLineSpan(int line, boolean includeSpacing) {
        return measureLine(line, includeSpacing);
    }

    @Nullable
    @Override
    public Integer findLineAt(int y) {
        return getLineIndexAt(y);
    }
}
