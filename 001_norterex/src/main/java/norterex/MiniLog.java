/*
 * Draws a short list of recent commits directly onto the commit box. Each row shows a dot with a
 * connector line and the shortened message. computeOffset, called from CommitBoxLayout, sets
 * scrollOffset, the y of the first row; paint and the mouse handlers use it, so rows follow the
 * latest layout. Hovering highlights a row, and a left click in the dot column passes the commit
 * version to the history handler, while a click elsewhere passes the message and its HEAD flag to
 * the message handler. updateCommits replaces the list and triggers layout and redraw.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MiniLog {

    private static final BooleanProperty miniLogEnabled = new MiniLogEnabledProperty();
    private static final IntegerProperty minCommits = new MiniLogMinCommitsProperty();
    private static final IntegerProperty preferredCommits = new MiniLogPreferredProperty();

    private final Composite parent;
    private List commits;

    /**
     * Zero means the row height has not been measured yet; getRowHeight fills it in lazily.
     */
    private int commitHeight;
    private int scrollOffset;
    /**
     * -1 until the first paint, then equal to the row height, because the dot column is square.
     */
    private int graphEndX;

    /**
     * -1 means no row is hovered.
     */
    private int selectedRow;
    /**
     * True while the pointer is inside the dot column, which adds the hover triangle.
     */
    private boolean hoverRight;


    public MiniLog(@NotNull Composite parent, @NotNull Consumer historyHandler, @NotNull BiConsumer messageHandler) {
        this.commits = Collections.emptyList();
        this.graphEndX = -1;
        this.selectedRow = -1;
        this.parent = parent;

        DisplayManager.getDispatcher().registerControl(parent);

        // One listener handles all four event types, dispatching on the event type.
        final Listener listener = event -> {
            if (event.type == SWT.Paint) {
                paint(event);
            } else if (event.type == SWT.MouseMove) {
                handleMouseMove(event);
            } else if (event.type == SWT.MouseExit) {
                handleMouseExit();
            } else if (event.type == SWT.MouseDown) {
                handleClick(event, historyHandler, messageHandler);
            }
        };
        parent.addListener(SWT.Paint, listener);
        parent.addListener(SWT.MouseDown, listener);
        parent.addListener(SWT.MouseMove, listener);
        parent.addListener(SWT.MouseExit, listener);
    }

    public int computeOffset(int totalHeight, int maxHeight) {
        final int commitHeight = getRowHeight();
        // Example: row height 20, preferred 3, maxHeight 158, 10 commits: max(3, 7)=7 and min(7,
        // 10)=7. Since 10 > 7, the 18 px remainder is also subtracted, so a totalHeight of 300
        // gives 300-140-18=142. With only 5 commits, the offset is 300-100=200 and the rows sit at
        // the bottom.
        final int displayedCommits = Math.min(Math.max(preferredCommits.getValue(), maxHeight / commitHeight), commits.size());
        scrollOffset = totalHeight - (commitHeight * displayedCommits)
                - ((commits.size() > displayedCommits) ? (maxHeight % commitHeight) : 0);
        return scrollOffset;
    }

    public void updateCommits(@Nullable RepoContext repoContext) {
        final int initialCommitCount = commits.size();
        final CommitList commitData = repoContext != null ? repoContext.getLog() : null;
        if (miniLogEnabled.getValueSynchronized() && commitData != null) {
            // A new list replaces the old one rather than being modified in place.
            commits = new ArrayList<>();
            int remaining = minCommits.getValue();
            int uniqueCount = 0;
            // list at least the minimum count, after that stop at the next plain commit once one is listed
            for (final CommitEntry entry : (List<CommitEntry>) commitData.getEntries()) {
                remaining--;
                final boolean unique = !entry.isInSet() && !entry.isInSelection();
                // Example with minCommits 2: entries A, B and C are in the set and D and E are
                // plain. A, B and C are added, D is added as the first plain commit, and E stops
                // the loop because the minimum is passed and one plain commit is already listed.
                if (unique && remaining < 0 && uniqueCount >= 1) {
                    break;
                }
                commits.add(entry);
                uniqueCount += unique ? 1 : 0;
            }
        } else {
            commits = Collections.emptyList();
        }
        // Relayout only when the count changes, because computeOffset depends on it; a redraw
        // happens in every case.
        if (commits.size() != initialCommitCount) {
            parent.layout();
        }
        parent.redraw();
    }

    public int getContentHeight() {
        // CommitBoxLayout reserves this much space in its preferred size.
        return preferredCommits.getValue() * getRowHeight();
    }

    private void paint(Event event) {
        final org.eclipse.swt.graphics.GC gc;
        final Color colBG, colFG;
        int y;
        final int commitHeight;
        final boolean isLarge;
        final GraphColorScheme colorSet;
        final Point rootSize;
        final Color colMouseOver;
        final List layouts;

        rootSize = ((Control)event.widget).getSize();
        commitHeight = graphEndX = getRowHeight();
        isLarge = DotPainter.isLarge(commitHeight);
        gc = event.gc;
        colFG = gc.getForeground();
        colBG = gc.getBackground();
        colMouseOver = Colors.blendWithFactor(colBG, colFG, 0.05);
        colorSet = new GraphColorScheme(new ThemeColorProvider(event.display));

        // Starts from the offset set by the last computeOffset call.
        y = scrollOffset;
        int commitIndex = 0;

        layouts = new ArrayList();
        for (final Object commit1 : commits) {
            final CommitEntry commit = (CommitEntry) commit1;
            // Only rows that fit completely are drawn; the first row crossing the bottom edge ends
            // the list.
            if (y + commitHeight > rootSize.y) {
                break;
            }
            // Backgrounds are filled in this first pass, before any lines, so a later row's
            // highlight cannot cover the connector that the row above draws into it.
            if (selectedRow == commitIndex) {
                gc.setBackground(colMouseOver);
                gc.fillRectangle(0, y, rootSize.x, commitHeight);
            }
            layouts.add(new Pair(commit, y));
            y += commitHeight;
            commitIndex++;
        }

        for (commitIndex = 0; commitIndex < layouts.size(); commitIndex++) {
            final Pair pair = (Pair) layouts.get(commitIndex);
            final CommitEntry commit = (CommitEntry) pair.first;
            y = (Integer)pair.second;

            final NodeGrid r = new NodeGrid(0, commitHeight, commitHeight, 0, y);

            final Point childStartPos = r.toPoint(0, 0, LabelPosition.BOTTOM);
            final Point parentEndPos = r.toPoint(1, 0, LabelPosition.TOP);
            gc.setForeground(colorSet.getConnectorHeadColor());
            gc.setLineWidth(3);
            // The connector runs from the bottom of this dot to the top of the next row. It is
            // dashed on the last visible row, where the parent is not shown.
            if (commit.getParents().size() >= 1) {
                if (commitIndex >= layouts.size() - 1) {
                    final int dashSize = isLarge ? 2 : 1;
                    gc.setLineDash(new int[]{dashSize, dashSize, dashSize});
                }
                gc.drawLine(childStartPos.x, childStartPos.y, parentEndPos.x, parentEndPos.y);
                gc.setForeground(colFG);
            }
            {
                final int triSize = DotPainter.computeSize(commitHeight, false, true, isLarge);
                if (commitIndex == selectedRow && hoverRight) {
                    gc.setBackground(colFG);
                    try {
                        final int midY = y + commitHeight / 2;
                        // A right-pointing triangle at the left edge, centred on the row, marks
                        // that a click opens the history.
                        gc.fillPolygon(new int[]{0, midY - triSize, triSize, midY, 0, midY + triSize,});
                    } finally {
                        gc.setBackground(colBG);
                    }
                }
            }
            {
                DotPainter.PLAIN_DOT.paint(gc, commitHeight, 0, y, colFG, colBG,
                        commit.isPushable() ? FontStyle.bold : FontStyle.normal);
                final int startPos = commitHeight;
                final String msg =
                        StringUtils.surround(CommitMessageUtils.shortenToFixedLimit(commit.getMessage()), " \t\n\r", false,
                                true);
                // The message is trimmed and shortened, then elided at its end to fit the width
                // right of the dot column.
                gc.drawString(TextElider.endElider.elide(" " + msg, rootSize.x - startPos, gc), startPos, y, true);
            }
        }
    }

    private void handleMouseMove(Event event) {
        int selectedRow = -1;
        // Positions above the first row give -1, which clears the hover.
        if (event.y >= scrollOffset) {
            selectedRow = (event.y - scrollOffset) / getRowHeight();
        }
        setHover(selectedRow, event.x <= graphEndX);
    }

    private void handleMouseExit() {
        setHover(-1, false);
    }

    private void handleClick(Event event, Consumer historyHandler, BiConsumer messageHandler) {
        // Only a plain left click with no modifier keys counts, and positions past the last commit
        // are ignored.
        if (event.button == 1 && event.stateMask == 0 && event.y >= scrollOffset) {
            final int commitIndex = (event.y - scrollOffset) / getRowHeight();
            if (commitIndex >= commits.size()) {
                return;
            }
            final CommitEntry commit = (CommitEntry)commits.get(commitIndex);
            if (event.x <= graphEndX) {
                historyHandler.accept(commit.getVersion());
            } else {
                messageHandler.accept(commit.getMessage(), commit.isHead());
            }
        }
    }

    private void setHover(int selectedRow, boolean hoverRight) {
        // Returning early when nothing changed avoids a redraw on every mouse move within the same
        // row and column.
        if (selectedRow == this.selectedRow && hoverRight == this.hoverRight) {
            return;
        }
        this.selectedRow = selectedRow;
        this.hoverRight = hoverRight;

        // The hand cursor is shown for any hovered row, and a null cursor restores the default.
        final Cursor cursor = selectedRow >= 0 ? parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null;
        parent.setCursor(cursor);

        parent.redraw();
    }

    private int getRowHeight() {
        if (commitHeight == 0) {
            // Measured once from the parent and then cached for paint, layout and hit tests.
            commitHeight = AbstractTable.measureRowHeight(parent);
        }
        return commitHeight;
    }
}
