/*
 * Abstract two-pane diff view: a left and right DiffViewer with a connector panel between them,
 * kept in step by a ScrollSynchronizer. Subclasses supply the three widgets through createPanes.
 * setComparison turns a DiffView into LineMaps and hands them to both scroll adapters. The
 * navigation methods use those maps and the active side, which follows whichever viewer last moved
 * its caret. Most public methods assert that the stored comparison is the same object the supplier
 * returns, so setComparison must be called whenever the supplier's value changes.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class SplitDiffPane extends AbstractSliderPanel {
    /**
     * Filter key used to find the caret's line in the active side's state; revealLine falls back
     * to the first change when the key is absent.
     */
    static final LineKey caretKey = new LineKey("caret");
    private final CompareColorScheme colors3;
    @NotNull private final Supplier<DiffView> comparisonSupplier;
    private ScrollSynchronizer scrollSync;
    private ConnectorPanel scrollBar;
    private DiffViewerScrollAdapter leftSide;
    private DiffViewerScrollAdapter rightSide;
    private LineMaps diffModel;
    private DiffView comparison;
    /**
     * Starts on the right, so navigation before any caret move works on the right pane.
     */
    private ComparisonSide activeSide = ComparisonSide.RIGHT;

    protected SplitDiffPane(boolean singleView, @NotNull CompareColorScheme colors, @NotNull Supplier<DiffView> comparisonSupplier) {
        super(singleView, false, colors);
        this.colors3 = colors;
        this.comparisonSupplier = comparisonSupplier;
    }

    @Override
    protected Control createContent(Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        CacheKey cr = this.createPanes(panel);
        // createPanes must return the left viewer, the connector panel and the right viewer as
        // first, second and third, none of them null.
        DiffViewer leftView = Assertions.requireNotNull((DiffViewer)cr.first);
        this.scrollBar = Assertions.requireNotNull((ConnectorPanel)cr.second);
        DiffViewer rightView = Assertions.requireNotNull((DiffViewer)cr.third);
        // After a programmatic scroll on either side, the connector panel is updated so its links
        // match the new offsets.
        this.leftSide = new DiffViewerScrollAdapter(leftView, (Consumer<DiffViewerScrollAdapter>) side -> this.scrollBar.update());
        this.rightSide = new DiffViewerScrollAdapter(rightView, (Consumer<DiffViewerScrollAdapter>) side -> this.scrollBar.update());
        this.scrollSync = new ScrollSynchronizer(this, Arrays.asList(new ScrollSyncPane[]{this.leftSide, this.rightSide}));
        // The row is laid out as left stripe bar, left text, connector, right text, right stripe
        // bar.
        LayoutBuilder2 pt = LayoutBuilder2.filled(panel);
        pt.add(leftView.getStripeBar());
        pt.getColumnCount(1);
        pt.addCentered(leftView.getParentControl());
        pt.getColumnCount(1);
        pt.add((Control) this.scrollBar);
        pt.getColumnCount(1);
        pt.addCentered(rightView.getParentControl());
        pt.getColumnCount(1);
        pt.add(rightView.getStripeBar());
        Sizes.applyDefaults(panel);
        // Event type 9 is SWT.Paint; the panel background is filled with the scheme's control
        // color.
        panel.addListener(9, event -> {
            Point size = panel.getSize();
            event.gc.setBackground(this.colors3.getControlColor(panel));
            event.gc.fillRectangle(0, 0, size.x, size.y);
        });
        WidgetUtils.addMouseWheelListener(this.scrollBar, (Listener) event -> {
            // A negative wheel count moves forward to the next change and a positive one moves
            // back. The system beeps when there is nowhere to go, and doit is cleared so the wheel
            // does not also scroll by default.
            if (!this.moveToChange(event.count < 0)) {
                DisplayManager.beep();
            }

            event.doit = false;
        });
        // A change picked in a side's stripe bar is revealed on that side, and the other side's
        // caret moves to the matching line.
        leftView.setOverviewModel((ChangeStripeListener) change -> this.applyHunk(this.leftSide, (ChangeSpan) change));
        rightView.setOverviewModel((ChangeStripeListener) change -> this.applyHunk(this.rightSide, (ChangeSpan) change));
        leftView.linkScrollWith(rightView, () -> this.syncScroll(ComparisonSide.LEFT));
        rightView.linkScrollWith(leftView, () -> this.syncScroll(ComparisonSide.RIGHT));
        // Moving the caret in a viewer makes that side active, which drives the navigation and
        // focus skin.
        leftView.setCaretMovedAction(() -> this.setActiveSide(ComparisonSide.LEFT));
        rightView.setCaretMovedAction(() -> this.setActiveSide(ComparisonSide.RIGHT));
        // The adapters take whatever model and comparison the pane holds when its content is
        // created.
        this.leftSide.diffModel = this.diffModel;
        this.rightSide.diffModel = this.diffModel;
        this.leftSide.comparison = this.comparison;
        this.rightSide.comparison = this.comparison;
        return panel;
    }

    protected abstract CacheKey createPanes(Composite parent);

    /**
     * Builds the UI. Dragging the slider scrolls both sides; a resize syncs the current position
     * again.
     */
    public void setup(Composite parent) {
        this.checkComparison();
        this.createPanel(parent);
        this.addSliderListener((Listener) event -> {
            if (event.type == 13) {
                this.scrollSync.syncAll();
            } else if (event.type == 11) {
                this.scrollSync.syncCurrent();
            }

        });
    }

    public void setComparison(@Nullable DiffView comparison) {
        if (comparison == null) {
            // Tracks whether a comparison was shown, so the synchronizer is reset only when
            // something actually disappears.
            int hadComparison = this.comparison != null ? 1 : 0;
            this.diffModel = new LineMaps(0, 0);
            this.comparison = null;
            this.leftSide.comparison = null;
            this.rightSide.comparison = null;
            if (hadComparison != 0) {
                this.scrollSync.refresh(true, Collections.emptyIterator());
            }
        } else {
            ChangeLineSource leftState = comparison.getSideState(ComparisonSide.LEFT);
            ChangeLineSource rightState = comparison.getSideState(ComparisonSide.RIGHT);
            // The ordered spans returned here become the line list; each side's map is sized from
            // that side's line count.
            List list = comparison.getLines(false);
            this.diffModel = new LineMaps(leftState.getCount(), rightState.getCount());
            this.diffModel.lines.addAll(list);
            this.comparison = comparison;
            Iterator<ChangeSpan> iterator = list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    this.leftSide.diffModel = this.diffModel;
                    this.rightSide.diffModel = this.diffModel;
                    this.leftSide.comparison = this.comparison;
                    this.rightSide.comparison = this.comparison;
                    // The spans are checked for continuity before the synchronizer is rebuilt from
                    // them.
                    ContinuityChecker.checkContinuous(this.diffModel.lines);
                    // Each span is passed to the synchronizer twice, as its left and right key.
                    this.scrollSync.refresh(true, ((List)this.diffModel.lines.stream().map(change -> new ChangeSpan[]{change, change}).collect(Collectors.toList())).iterator());
                    break;
                }
                ChangeSpan mergedChange = iterator.next();
                fillSide(this.diffModel.leftMap, mergedChange, true);
                fillSide(this.diffModel.rightMap, mergedChange, false);
            }
        }
    }

    public void revealLine(@Nullable Integer index, @Nullable Integer y) {
        this.checkComparison();
        if (this.comparison != null) {
            DiffViewerScrollAdapter side = this.activeTextSide();
            // If the caret filter is present, its line is revealed with the caller's index and y.
            // Otherwise the first span that is not unchanged is shown, and if there is none, only
            // a sync happens.
            int caretIndex = this.comparison.getSideState(this.activeSide).indexOfFilter(caretKey);
            if (caretIndex < 0) {
                Iterator<ChangeSpan> iterator = this.diffModel.lines.iterator();

                ChangeSpan changeSpan;
                do {
                    if (!iterator.hasNext()) {
                        this.syncScroll(this.activeSide);
                        return;
                    }

                    changeSpan = iterator.next();
                } while(changeSpan.getType() == LineChangeType.unchanged);

                this.applyHunk(side, changeSpan);
            } else {
                List lines = side.getLinesAt(caretIndex);
                side.host.revealLine(caretIndex, index, y, lines);
            }

            this.syncScroll(this.activeSide);
        }

    }

    public boolean moveToChange(boolean forward) {
        this.checkComparison();
        // A negative clamped line means there is no caret line, so no navigation happens.
        int resId = this.activeTextSide().host.getClampedCurrentLine();
        if (resId < 0) {
            return false;
        } else {
            ChangeSpan change = forward ? this.findNextChange(resId) : this.findPreviousChange(resId);
            if (change == null) {
                return false;
            } else {
                // The direction is passed as plus or minus one so scrollToChange can reject a move
                // against the caret's position.
                return this.scrollToChange(change, forward ? 1 : -1);
            }
        }
    }

    public boolean scrollToChange(ChangeSpan change, int direction) {
        if (this.comparison == null) {
            return false;
        } else {
            this.checkComparison();
            // Rejects a backward move when the caret is already above the change start, and a
            // forward move when it is below. A direction of 0 skips this check.
            if (direction != 0) {
                DiffViewerScrollAdapter textSide = this.activeSide.isLeft() ? this.leftSide : this.rightSide;
                int caret = textSide.text.getCaretOffset();
                int line = textSide.text.getLineAtOffset(caret);
                int startLine = change.startFor(this.activeSide);
                if (direction < 0 && line < startLine) {
                    return false;
                }

                if (direction > 0 && line > startLine) {
                    return false;
                }
            }

            // A change with no lines on the active side, such as a pure insertion on the other
            // side, switches the active side. Focus follows only if either text already had it.
            if (change.lengthFor(this.activeSide) == 0) {
                this.setActiveSide(this.activeSide.opposite());
                if (this.leftSide.text.isFocusControl() || this.rightSide.text.isFocusControl()) {
                    this.focusActiveSide();
                }
            }

            DiffViewerScrollAdapter side = this.activeTextSide();
            int leftTopBefore = this.leftSide.text.getTopPixel();
            int rightTopBefore = this.rightSide.text.getTopPixel();
            int leftCaretBefore = this.leftSide.text.getCaretOffset();
            int rightCaretBefore = this.rightSide.text.getCaretOffset();
            this.applyHunk(side, change);
            // Returns true only if either pane's top pixel or caret offset changed, so callers
            // such as the wheel handler can beep when nothing moved.
            return this.leftSide.text.getTopPixel() != leftTopBefore || this.rightSide.text.getTopPixel() != rightTopBefore || this.leftSide.text.getCaretOffset() != leftCaretBefore || this.rightSide.text.getCaretOffset() != rightCaretBefore;
        }
    }

    public boolean findAdjacentChange(boolean forward) {
        this.checkComparison();
        DiffViewerScrollAdapter side = this.activeTextSide();
        int resId = side.host.findAdjacentChange(forward);
        if (resId < 0) {
            return false;
        } else {
            // Reveals the line found by the host, then syncs the other pane to it.
            side.host.revealLine(resId, (Integer)null, (Integer)null, (List)null);
            this.syncScroll(this.activeSide);
            return true;
        }
    }

    public void applyChangeOf(TextSegment model) {
        this.checkComparison();
        // The change is always looked up and revealed in the right pane; sync then runs from the
        // active side.
        int targetLine = this.rightSide.host.indexOfChange(model);
        if (targetLine >= 0) {
            this.rightSide.host.revealLine(targetLine, (Integer)null, (Integer)null, (List)null);
            this.syncScroll(this.activeSide);
        }
    }

    public void focusActiveSide() {
        this.checkComparison();
        if (this.activeSide.isLeft()) {
            this.leftSide.text.setFocus();
        } else {
            this.rightSide.text.setFocus();
        }

    }

    public ComparisonSide getActiveSide() {
        return this.activeSide;
    }

    void setActiveSide(ComparisonSide side) {
        this.activeSide = side;
        // The active side gets the focus skin and the other side has it removed.
        ThemeUtils.setFocusSkin(side.isLeft(), this.leftSide.text);
        ThemeUtils.setFocusSkin(side.isRight(), this.rightSide.text);
    }

    public void syncScroll(@NotNull ComparisonSide whichSide) {
        this.checkComparison();
        DiffViewerScrollAdapter side = whichSide.isLeft() ? this.leftSide : this.rightSide;
        int top = side.text.getTopPixel();
        if (whichSide.isLeft()) {
            // The connector panel keeps the left pane's top in its X offset and the right pane's
            // top in its Y offset.
            this.scrollBar.setScrollX(top);
        } else {
            this.scrollBar.setScrollY(top);
        }

        // The synchronizer then aligns the other pane with this one.
        this.scrollSync.onPaneScrolled(side);
    }

    public TextViewBase getCurrentView() {
        return this.activeTextSide().host;
    }

    @Nullable
    private ChangeSpan findNextChange(int startLine) {
        Iterator iterator = this.diffModel.lines.iterator();

        ChangeSpan changeSpan;
        do {
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                changeSpan = (ChangeSpan)iterator.next();
            } while(changeSpan.getType() == LineChangeType.unchanged);
        } while(changeSpan.startFor(this.activeSide) <= startLine);

        return changeSpan;
    }

    @Nullable
    private ChangeSpan findPreviousChange(int startLine) {
        ChangeSpan lastFound = null;
        Iterator iterator = this.diffModel.lines.iterator();

        while(iterator.hasNext()) {
            ChangeSpan changeSpan = (ChangeSpan)iterator.next();
            if (changeSpan.getType() != LineChangeType.unchanged) {
                if (changeSpan.startFor(this.activeSide) >= startLine) {
                    break;
                }

                lastFound = changeSpan;
            }
        }

        return lastFound;
    }

    private DiffViewerScrollAdapter activeTextSide() {
        return this.activeSide.isLeft() ? this.leftSide : this.rightSide;
    }

    private void applyHunk(DiffViewerScrollAdapter targetSide, ChangeSpan change) {
        if (this.comparison != null) {
            DiffViewerScrollAdapter otherSide = targetSide == this.leftSide ? this.rightSide : this.leftSide;
            // The side is worked out from object identity with the left adapter, then used to read
            // the change's start on both sides.
            ComparisonSide side = ComparisonSide.of(targetSide == this.leftSide);
            int line = change.startFor(side);
            int otherLine = change.startFor(side.opposite());
            List lines = targetSide.getLinesAt(line);
            // A sync runs only when revealLine returns true; the other caret is moved regardless.
            if (targetSide.host.revealLine(line, (Integer)null, (Integer)null, lines)) {
                this.syncScroll(side);
            }

            otherSide.host.moveCaretToLine(otherLine);
        }
    }

    private void checkComparison() {
        // Identity comparison: a rebuilt but equal DiffView from the supplier still fails the
        // assertion.
        Assertions.assertTrue(this.comparison == this.comparisonSupplier.get());
    }

    // Maps each line of the given side to the change that covers it.
    private static void fillSide(ChangeSpan[] lines, ChangeSpan change, boolean left) {
        // The end is exclusive, and every index must fit the side's map, which setComparison sizes
        // from the side's line count.
        for(int i = change.startFor(ComparisonSide.of(left)); i < change.endFor(ComparisonSide.of(left)); ++i) {
            lines[i] = change;
        }

    }
}
