/*
 * Builds the apply actions of the diff panel, each of which hands a line and character range from
 * one pane to a Marker taken from the current DiffView through visitRange. The action classes
 * registered in addActions call back into the public factory methods. Those methods look up the
 * current DiffView, locate a change block, a single line, an inner-line span or the text
 * selection, and return a Runnable, or null when nothing applies at that spot. Most Runnables
 * first move the caret key to the range and then run replaceLines through the panel's runWithSide.
 * replaceLines checks that the Marker still belongs to the diff, visits the range, refreshes the
 * panel and reports the changed side.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ApplyActions {
    final UnifiedDiffView unifiedSide;

    final DiffViewer leftSide;

    final DiffViewer rightSide;

    /**
     * Supplies the current DiffView to every factory method, wraps each edit in runWithSide, and
     * is refreshed after a successful edit.
     */
    private final DiffPanel diffView;

    /**
     * Used only by replaceLines, to warn when an action reaches a Marker that the diff no longer
     * holds.
     */
    private static final Logger2 log = Log.getLogger("sc.changesview.apply");

    public ApplyActions(UnifiedDiffView unifiedSide, DiffViewer leftSide, DiffViewer rightSide, DiffPanel diffView) {
        this.unifiedSide = unifiedSide;
        this.leftSide = leftSide;
        this.rightSide = rightSide;
        this.diffView = diffView;
    }

    public void addActions(Consumer consumer, Consumer hiddenConsumer) {
        consumer.accept(new RightInnerLineApply(this, ChangesActions.APPLY_INNERLINE_LEFT, null));
        consumer.accept(new LeftInnerLineApply(this, ChangesActions.APPLY_INNERLINE_RIGHT, hiddenConsumer));
        consumer.accept(new RightLineApply(this, ChangesActions.APPLY_LINE_LEFT, null));
        consumer.accept(new LeftLineApply(this, ChangesActions.APPLY_LINE_RIGHT, hiddenConsumer));
        consumer.accept(new RightBlockApply(this, CompareActions.takeRight, null));
        consumer.accept(new ForwardLineHighlighter(this, CompareActions.takeLeft, hiddenConsumer));
        consumer.accept(new CenterLineHighlighter(this, ChangesActions.APPLY_SELECTION_RIGHT, null));
        consumer.accept(new BackwardLineHighlighter(this, ChangesActions.APPLY_SELECTION_LEFT, null));
    }

    /**
     * Applies a whole change block from the unified pane. The stripe and the side of the clicked
     * line decide the target: a left-side line with unifiedLeft set writes into the RIGHT marker,
     * and a right-side line with unifiedRight set writes into the LEFT marker. It returns null
     * when there is no diff, the line has no stripe, the flags do not match the line's side, or
     * the marker is null.
     */
    public @Nullable Runnable unifiedBlockAction(int unifiedLine, boolean unifiedLeft, boolean unifiedRight) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        ChangesLineModel model = diff.getModel();
        LineChange stripe = model.getStripeInfo(unifiedLine);
        if (stripe == null) {
            return null;
        }
        SideChoice side = model.getSide(unifiedLine);
        if (unifiedLeft && side == SideChoice.left) {
            Marker target = diff.getMarker(ComparisonSide.RIGHT);
            // The range is given as whole lines: start char 0 and end char Integer.MAX_VALUE.
            // replaceLines later passes endLine - 1 and endChar - 1, so the exclusive end becomes
            // inclusive, and MAX_VALUE - 1 still means the rest of the line without any overflow.
            return this.replaceRangeAction(PaneMode.unified, false, stripe.getFirstStart(), 0, stripe.getSecondStart(), Integer.MAX_VALUE, target, diff, "applyUnifiedBlockLeft");
        }
        if (unifiedRight && side == SideChoice.right) {
            Marker target = diff.getMarker(ComparisonSide.LEFT);
            return this.replaceRangeAction(PaneMode.unified, true, stripe.getSecondStart(), 0, stripe.getSecondEnd(), Integer.MAX_VALUE, target, diff, "applyUnifiedBlockRight");
        }
        return null;
    }

    /**
     * Applies only the clicked unified line, as the one-line range [unifiedLine, unifiedLine + 1).
     * Whether the line may be applied depends on the stripe's bounds rather than on the line
     * alone.
     */
    public @Nullable Runnable unifiedLineAction(int unifiedLine, boolean unifiedLeft, boolean unifiedRight) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        ChangesLineModel model = diff.getModel();
        LineChange stripe = model.getStripeInfo(unifiedLine);
        if (stripe == null) {
            return null;
        }
        SideChoice side = model.getSide(unifiedLine);
        if (unifiedLeft && side == SideChoice.left) {
            Marker target = diff.getMarker(ComparisonSide.RIGHT);
            if (target != null && stripe.getSecondStart() == stripe.getSecondEnd()) {
                return this.replaceRangeAction(PaneMode.unified, false, unifiedLine, 0, unifiedLine + 1, Integer.MAX_VALUE, target, diff, "applyUnifiedLineLeft");
            }
        }
        if (unifiedRight && side == SideChoice.right) {
            Marker target = diff.getMarker(ComparisonSide.LEFT);
            // A right-side line is offered only when the stripe's first start equals its second
            // start. Otherwise the method falls through to null.
            if (target != null && stripe.getFirstStart() == stripe.getSecondStart()) {
                return this.replaceRangeAction(PaneMode.unified, true, unifiedLine, 0, unifiedLine + 1, Integer.MAX_VALUE, target, diff, "applyUnifiedLineRight");
            }
        }
        return null;
    }

    /**
     * Inner-line variant for the unified pane. It needs the line's inner-change items and defers
     * to innerLineChangeAction, which also needs the caret to sit inside one of those items.
     */
    public @Nullable Runnable unifiedInnerLineAction(int unifiedLine, boolean unifiedLeft, boolean unifiedRight) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        ChangesLineModel model = diff.getModel();
        LineChange stripe = model.getStripeInfo(unifiedLine);
        if (stripe == null) {
            return null;
        }
        SideChoice side = model.getSide(unifiedLine);
        if (unifiedLeft && side == SideChoice.left) {
            Marker target = diff.getMarker(ComparisonSide.RIGHT);
            if (target != null) {
                // getItems yields null for a line without inner changes. No action is offered
                // then, and control falls through to the check for the other side.
                List innerChanges = model.getItems(unifiedLine);
                if (innerChanges != null) {
                    return this.innerLineChangeAction(true, unifiedLine, innerChanges, target, diff);
                }
            }
        }
        if (unifiedRight && side == SideChoice.right) {
            Marker target = diff.getMarker(ComparisonSide.LEFT);
            if (target != null) {
                List innerChanges = model.getItems(unifiedLine);
                if (innerChanges != null) {
                    return this.innerLineChangeAction(false, unifiedLine, innerChanges, target, diff);
                }
            }
        }
        return null;
    }

    /**
     * The marker is chosen by !left, so applying to the left reads the marker of
     * ComparisonSide.of(false), and the text comes from the unified selection.
     */
    public @Nullable Runnable unifiedSelectionAction(boolean left) {
        return this.selectionAction(PaneMode.unified, !left, "applyUnifiedSelection" + (left ? "Left" : "Right"));
    }

    /**
     * Same as the unified variant, but the selection is read from the pane given by
     * PaneMode.fromFlag(left). replaceRangeAction asserts that this pane agrees with the !left
     * direction.
     */
    public @Nullable Runnable sideSelectionAction(boolean left) {
        return this.selectionAction(PaneMode.fromFlag(left), !left, "applySideSelection" + (left ? "Left" : "Right"));
    }

    /**
     * Unlike the other block actions, the line bounds are read from the stripe only when the
     * Runnable runs. The caret is not moved, and runWithSide gets no side. The target marker is
     * resolved and null-checked when the action is built.
     */
    public @Nullable Runnable unifiedBlockSideAction(LineChange stripe, boolean side) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        Marker target = diff.getMarker(ComparisonSide.of(!side));
        if (target == null) {
            return null;
        }
        return () -> {
            int lineLeft = stripe.startFor(side);
            int lineRight = stripe.endFor(side);
            boolean right = !side;
            this.diffView.runWithSide(() -> this.replaceLines(lineLeft, 0, lineRight, Integer.MAX_VALUE, target, right, PaneMode.unified, diff,
                    "applyUnifiedBlock" + (side ? "Left" : "Right")), null);
        };
    }

    /**
     * Applies a whole ChangeSpan from a side pane into the opposite side's marker, placing the
     * caret in the block first so the edit happens at a visible position.
     */
    public @Nullable Runnable sideBlockAction(ChangeSpan innerChange, boolean side) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        ComparisonSide sideChoice = ComparisonSide.of(side);
        Marker target = diff.getMarker(sideChoice.opposite());
        if (target == null) {
            return null;
        }
        return () -> {
            ChangeLineSource source = diff.getSideState(sideChoice);
            int startLine = innerChange.startFor(sideChoice);
            int endLine = innerChange.endFor(sideChoice);
            // DiffBlockList's indexOfFilter returns -1 when the caret key has no region. Since -1
            // is below any start line, the caret is then moved.
            int caretLine = source.indexOfFilter(SplitDiffPane.caretKey);
            // move the caret into the block unless it is already there
            if (caretLine < startLine || caretLine >= endLine) {
                int focusLine;
                if (startLine >= diff.getSideState(sideChoice).getCount()) {
                    Assertions.assertTrue(endLine == startLine);
                    focusLine = startLine - 1;
                } else {
                    focusLine = startLine;
                }
                diff.setSegment(sideChoice, SplitDiffPane.caretKey, focusLine, false);
            }
            this.diffView.runWithSide(() -> this.replaceLines(startLine, 0, endLine, Integer.MAX_VALUE, target, !side, PaneMode.fromFlag(side), diff, "applySideBlock" + (side ? "Left" : "Right")),
                    ComparisonSide.of(side));
        };
    }

    /**
     * Finds the change containing modelLine on the chosen side ("at" means start <= line < end)
     * and applies all of that change's lines on this side.
     */
    public @Nullable Runnable sideBlockAtLineAction(int modelLine, boolean matchSide) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        ComparisonSide sideChoice = ComparisonSide.of(matchSide);
        ChangeLineSource side = diff.getSideState(sideChoice);
        Marker target = diff.getMarker(sideChoice.opposite());
        if (target != null) {
            ChangeSpan change = side.findChange(modelLine, RelativePosition.at);
            if (change != null) {
                return this.replaceRangeAction(PaneMode.fromFlag(matchSide), !matchSide, change.startFor(sideChoice), 0, change.endFor(sideChoice), Integer.MAX_VALUE, target, diff,
                        "applySideBlock" + (matchSide ? "Left" : "Right"));
            }
        }
        return null;
    }

    /**
     * Handles a click next to a change that is empty on this side. It returns null when the line
     * itself lies inside a change, so it never competes with sideBlockAtLineAction.
     */
    public @Nullable Runnable sideBlockDeletionAction(int lineOnDeletion, boolean matchSide) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        ComparisonSide sideChoice = ComparisonSide.of(matchSide);
        ChangeLineSource side = diff.getSideState(sideChoice);
        Marker target = diff.getMarker(sideChoice.opposite());
        if (target != null) {
            // If a change already covers the line, this action does not apply; the block action
            // does.
            if (side.findChange(lineOnDeletion, RelativePosition.at) != null) {
                return null;
            }
            ChangeSpan change = side.findChange(lineOnDeletion, RelativePosition.before);
            if (change == null) {
                change = side.findChange(lineOnDeletion, RelativePosition.after);
            }
            if (change != null) {
                final ChangeSpan span = change;
                return () -> {
                    // The caret goes to the clicked line itself, not to the span's start, because
                    // the span may have no lines to land on.
                    diff.setSegment(sideChoice, SplitDiffPane.caretKey, lineOnDeletion, false);
                    this.diffView.runWithSide(() -> this.replaceLines(span.startFor(sideChoice), 0, span.endFor(sideChoice), Integer.MAX_VALUE, target, !matchSide, PaneMode.fromFlag(matchSide), diff,
                            "applySideBlockDeletion" + (matchSide ? "Left" : "Right")), ComparisonSide.of(matchSide));
                };
            }
        }
        return null;
    }

    /**
     * Applies one line of a side-pane change. It is allowed only when the lines map plainly to the
     * other side: that side is empty or has the same length, or the line is the first or last line
     * of the change here.
     */
    public @Nullable Runnable sideLineAction(int modelLine, boolean matchSide) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        ComparisonSide sideChoice = ComparisonSide.of(matchSide);
        ChangeLineSource side = diff.getSideState(sideChoice);
        Marker target = diff.getMarker(sideChoice.opposite());
        if (target != null) {
            ChangeSpan change = side.findChange(modelLine, RelativePosition.at);
            if (change != null) {
                int targetLines = change.lengthFor(sideChoice.opposite());
                int lines = change.lengthFor(sideChoice);
                if (targetLines == 0 || targetLines == lines || modelLine == change.startFor(sideChoice) || modelLine == change.endFor(sideChoice) - 1) {
                    return this.replaceRangeAction(PaneMode.fromFlag(matchSide), !matchSide, modelLine, 0, modelLine + 1, Integer.MAX_VALUE, target, diff, "applySideLine" + (matchSide ? "Left" : "Right"));
                }
            }
        }
        return null;
    }

    /**
     * The inner span is found from the caret in the left viewer when matchSide is true, otherwise
     * in the right viewer. The four values of the result are passed on as start line, start char,
     * end line and end char.
     */
    public @Nullable Runnable sideInnerLineAction(int modelLine, boolean matchSide) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        ComparisonSide sideChoice = ComparisonSide.of(matchSide);
        ChangeLineSource side = diff.getSideState(sideChoice);
        Marker target = diff.getMarker(sideChoice.opposite());
        if (target != null) {
            ChangeSpan change = side.findChange(modelLine, RelativePosition.at);
            List innerChanges = side.getItems(modelLine);
            if (change != null && innerChanges != null) {
                DiffViewer sideViewer = matchSide ? this.leftSide : this.rightSide;
                HeaderData result = this.findInnerLineChange(modelLine, innerChanges, sideViewer.getStyledText());
                if (result == null) {
                    return null;
                }
                return this.replaceRangeAction(PaneMode.fromFlag(matchSide), !matchSide, ((Integer)result.a).intValue(), ((Integer)result.b).intValue(), ((Integer)result.c).intValue(), ((Integer)result.d).intValue(), target, diff, "applySideInnerLineChange" + (matchSide ? "Left" : "Right"));
            }
        }
        return null;
    }

    /**
     * Like sideInnerLineAction, but it locates the caret in the unified pane's text and always
     * edits in PaneMode.unified.
     */
    private @Nullable Runnable innerLineChangeAction(boolean matchSide, int modelLine, List innerChanges, Marker side, DiffView diff) {
        HeaderData result = this.findInnerLineChange(modelLine, innerChanges, this.unifiedSide.getStyledText());
        if (result == null) {
            return null;
        }
        return this.replaceRangeAction(PaneMode.unified, !matchSide, ((Integer)result.a).intValue(), ((Integer)result.b).intValue(), ((Integer)result.c).intValue(), ((Integer)result.d).intValue(), side, diff, "applyUnifiedInnerLineChange" + (matchSide ? "Left" : "Right"));
    }

    /**
     * Wraps a range edit in a Runnable. The Runnable places the caret at startLine before editing,
     * either on the side pane named by mode or, in unified mode, through setLine with no side.
     */
    private @Nullable Runnable replaceRangeAction(@NotNull PaneMode mode, boolean right, int startLine, int startChar, int endLine, int endChar, @Nullable Marker marker, DiffView diff, @NotNull String label) {
        if (marker == null) {
            return null;
        }
        return () -> {
            ComparisonSide side;
            // Each side pane may only apply in its own direction: the left pane requires right ==
            // false, and the right pane requires right == true. Any PaneMode other than left,
            // right and unified raises BugException.
            if (mode == PaneMode.left) {
                Assertions.assertTrue(!right);
                diff.setSegment(ComparisonSide.LEFT, SplitDiffPane.caretKey, startLine, false);
                side = ComparisonSide.LEFT;
            } else if (mode == PaneMode.right) {
                Assertions.assertTrue(right);
                diff.setSegment(ComparisonSide.RIGHT, SplitDiffPane.caretKey, startLine, false);
                side = ComparisonSide.RIGHT;
            } else {
                if (mode != PaneMode.unified) {
                    throw new BugException();
                }
                diff.setLine(SplitDiffPane.caretKey, startLine, false);
                side = null;
            }
            this.diffView.runWithSide(() -> this.replaceLines(startLine, startChar, endLine, endChar, marker, right, mode, diff, label), side);
        };
    }

    /**
     * Maps an empty selection (a caret) to the full extent of the lane holding the inner change
     * under it. It returns null when the caret is on another line, lies between items or sits past
     * them all.
     */
    private @Nullable HeaderData findInnerLineChange(int modelLine, List innerChanges, StyledText target) {
        Point range = target.getSelectionRange();
        // getSelectionRange gives the offset in x and the length in y, so y == 0 means no
        // characters are selected. The caret's column is then its offset minus the line's start
        // offset.
        if (range.y == 0 && target.getLineAtOffset(range.x) == modelLine && innerChanges != null) {
            int offset = range.x - target.getOffsetAtLine(modelLine);
            // The loop skips items that end before the caret and gives up at the first item that
            // starts after it, so the items must be in ascending order. A caret exactly at an
            // item's end still counts as inside it.
            for (LaneSegment segment : (List<LaneSegment>)innerChanges) {
                if (offset > segment.getEnd()) {
                    continue;
                }
                if (offset < segment.getStart()) {
                    return null;
                }
                Lane lane = segment.getOwner();
                int slotInLane = segment.getLane();
                int startLine = modelLine + lane.getMinLane() - slotInLane;
                int endLine = modelLine + lane.getMaxLane() - slotInLane + 1;
                return new HeaderData(startLine, lane.getMinPos(), endLine, lane.getMaxPos());
            }
        }
        return null;
    }

    /**
     * Performs the edit: it validates the target marker, visits the range, then refreshes and
     * notifies. It beeps and stops on either failure.
     */
    private void replaceLines(int startLine, int startChar, int endLine, int endChar, Marker target, boolean right, @Nullable PaneMode pane, @NotNull DiffView referenceDiff, @NotNull String label) {
        ComparisonSide sideChoice = ComparisonSide.of(right);
        // The marker must still be one of the two markers of the diff captured when the action was
        // built. Otherwise the action is dropped with a warning.
        if (referenceDiff.getMarker(sideChoice) != target && referenceDiff.getMarker(sideChoice.opposite()) != target) {
            log.warn("Ignoring replace lines for obsolete contents.");
            DisplayManager.beep();
            return;
        }
        // The exclusive ends are turned into inclusive ones here. visitRange returning false means
        // nothing was applied.
        if (!target.visitRange(startLine, startChar, endLine - 1, endChar - 1, pane, label)) {
            DisplayManager.beep();
            return;
        }
        this.diffView.refresh();
        // The diff is read again after refresh, because refresh may install a new DiffView;
        // onSideChange is given that current one.
        DiffView diff = Assertions.requireNotNull(this.diffView.getDiff());
        this.diffView.onSideChange(diff, ComparisonSide.of(right));
    }

    /**
     * Converts the text selection of the given pane into a line and character range. Nothing is
     * offered for an empty selection, or, in unified mode, for a selection that touches no line of
     * the side being applied.
     */
    private @Nullable Runnable selectionAction(@NotNull PaneMode mode, boolean fromSide, @NotNull String label) {
        DiffView diff = this.diffView.getDiff();
        if (diff == null) {
            return null;
        }
        Marker target = diff.getMarker(ComparisonSide.of(fromSide));
        if (target == null) {
            return null;
        }
        StyledText source;
        if (mode == PaneMode.left) {
            source = this.leftSide.getStyledText();
        } else if (mode == PaneMode.right) {
            source = this.rightSide.getStyledText();
        } else {
            if (mode != PaneMode.unified) {
                throw new BugException();
            }
            source = this.unifiedSide.getStyledText();
        }
        // getSelection yields start and end offsets, not a length. getLineAtOffset and
        // getOffsetAtLine turn each end into a line plus a column.
        Point range = source.getSelection();
        int startChar = range.x;
        int endChar = range.y;
        if (startChar == endChar) {
            return null;
        }
        int startLine = source.getLineAtOffset(startChar);
        int startCharInLine = startChar - source.getOffsetAtLine(startLine);
        int endLine = source.getLineAtOffset(endChar);
        int endCharInLine = endChar - source.getOffsetAtLine(endLine);
        if (mode == PaneMode.unified) {
            // the selection must touch at least one line of the side being applied
            boolean found = false;
            for (int line = startLine; line <= endLine; line++) {
                SideChoice side = diff.getModel().getSide(line);
                if (side == SideChoice.left && !fromSide || side == SideChoice.right && fromSide) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        // Example: offsets 10..15 on a line starting at offset 8 give columns 2 and 7. endLine + 1
        // and column 7 pass through replaceLines' - 1, so visitRange receives columns 2..6 on that
        // line.
        return this.replaceRangeAction(mode, fromSide, startLine, startCharInLine, endLine + 1, endCharInLine, target, diff, label);
    }
}
