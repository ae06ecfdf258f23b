/*
 * Rebuilds the block structure of a three-way merge view. refresh runs on the SWT thread and
 * starts a BlockMerger on a serial queue. When that task finishes, ResultDispatcher hands its
 * ranges back on the UI thread to applyResults. applyResults clears the three MergeSideBlocks and
 * walks the range changes in order, covering each gap between changes with an EQUAL block. It ties
 * each change's left, right and match blocks together, then attaches inline segments. The latest
 * task is kept in currentTask, which the dispatcher checks to drop results from superseded runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeController {
	private final MergeModel comparison;
	private final TaskScheduler serialExecutor;
	private final StyleUpdater updater;
	private final Runnable onFinished;
	/**
	 * Executor that the dispatcher passes to DisplayManager.syncExec; package-private so
	 * ResultDispatcher can read it.
	 */
	final HighlightContext uiExecutor;
	/**
	 * Latest task started by refresh. It is written under the controller's lock and read by
	 * ResultDispatcher to ignore results from older tasks.
	 */
	BlockMerger currentTask;

	public MergeController(@NotNull MergeModel comparison,
						@NotNull StyleUpdater updater,
						@NotNull Runnable onFinished,
						@NotNull Executor executor,
						HighlightContext uiExecutor) {
		this.comparison = comparison;
		this.updater = updater;
		this.onFinished = onFinished;
		this.uiExecutor = uiExecutor;
		this.serialExecutor = new SerialTaskQueue(executor);
	}

	public void refresh(LineCompareOptions settings) {
		DisplayManager.checkSwtThread();
		// The task is created and recorded under the lock but submitted outside it.
		synchronized(this) {
			if (this.comparison.hasSideA() && this.comparison.hasSideB() && this.comparison.hasSideC()) {
				ResultDispatcher dispatcher = new ResultDispatcher(this, settings);
				this.currentTask = new BlockMerger(this.comparison, this.updater, dispatcher, settings);
			} else {
				// Without all three sides no task runs; empty range lists and no appliers are
				// applied synchronously instead.
				this.applyResults(new ArrayList(), new ArrayList(), null, null, settings);
				return;
			}
		}

		this.serialExecutor.submit(this.currentTask);
	}

	public synchronized void cancel() {
		this.serialExecutor.cancel();
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	final void applyResults(List leftRanges,
						List rightRanges,
						@Nullable DiffBlockApplier leftApplier,
						@Nullable DiffBlockApplier rightApplier,
						LineCompareOptions settings) {
		DisplayManager.checkSwtThread();
		// Stops before touching any block once any part of the model is disposed.
		if (this.comparison.isAnyDisposed()) {
			return;
		}

		MergeSideBlocks leftSide = this.comparison.getSideA();
		MergeSideBlocks rightSide = this.comparison.getSideB();
		MergeSideBlocks matchSide = this.comparison.getSideC();
		DocumentView leftText = this.comparison.getTextA();
		DocumentView rightText = this.comparison.getTextB();
		DocumentView matchText = this.comparison.getTextC();
		leftSide.clear();
		rightSide.clear();
		matchSide.clear();
		List changes = RangeDiff.diffRanges(leftRanges, rightRanges);
		int lastLeft = -1;
		int lastRight = -1;
		int lastMatch = -1;
		LineRangeComparator comparator = new LineRangeComparator(leftText, rightText, settings);
		Set<Integer> leftConflictLines = new HashSet<>();
		Set<Integer> rightConflictLines = new HashSet<>();
		Set<Integer> matchConflictLines = new HashSet<>();

		for (RangeChange change : (List<RangeChange>) changes) {
			int leftStart = change.getLeft().start;
			int leftEnd = change.getLeft().end;
			int rightStart = change.getRight().start;
			int rightEnd = change.getRight().end;
			int matchStart = change.getMatch().start;
			int matchEnd = change.getMatch().end;
			// Lines between the previous change and this one first get a shared EQUAL block, so
			// lines are covered in order.
			fillEqualGap(this.comparison, leftStart, matchStart, rightStart, lastLeft, lastMatch, lastRight, leftText, matchText, rightText);
			boolean rangesEqual = comparator.rangesEqual(change.getLeft(), change.getRight());
			boolean bothExact = change.isLeftExact() && change.isRightExact();
			// A change that is exact on both sides with equal text counts as the same edit made
			// twice, not as a conflict.
			boolean sameOnBothSides = bothExact && rangesEqual;
			LinkedBlock matchBlock = new LinkedBlock(matchSide, sideChangeType(change, sameOnBothSides));

			// Ranges are inclusive, so an empty range has start greater than end and this loop
			// assigns nothing.
			for (int line = matchStart; line <= matchEnd; ++line) {
				Assertions.requireNotNull((ChangeFlagNode) matchText.getLine(line)).setValue(matchBlock);
			}

			lastMatch = matchEnd;
			// Side blocks invert the match type: a change whose side range is empty is ADDED on
			// the match and REMOVED on that side. A side that is not exact gets EQUAL.
			ResultView leftBlock = new ResultView(leftSide, blockChangeType(change, true, sameOnBothSides));
			leftBlock.setResult(matchBlock);

			for (int line = leftStart; line <= leftEnd; ++line) {
				Assertions.requireNotNull((ChangeFlagNode) leftText.getLine(line)).setValue(leftBlock);
			}

			lastLeft = leftEnd;
			ResultView rightBlock = new ResultView(rightSide, blockChangeType(change, false, sameOnBothSides));
			rightBlock.setResult(matchBlock);

			for (int line = rightStart; line <= rightEnd; ++line) {
				Assertions.requireNotNull((ChangeFlagNode) rightText.getLine(line)).setValue(rightBlock);
			}

			lastRight = rightEnd;
			matchBlock.setLinks(leftBlock, rightBlock);
			if (bothExact) {
				for (int line = leftStart; line <= leftEnd; ++line) {
					leftConflictLines.add(line);
				}

				for (int line = rightStart; line <= rightEnd; ++line) {
					rightConflictLines.add(line);
				}

				for (int line = matchStart; line <= matchEnd; ++line) {
					matchConflictLines.add(line);
				}
			}
		}

		// A final gap up to each document's row count covers the lines after the last change.
		fillEqualGap(this.comparison, leftText.getRowCount(), matchText.getRowCount(), rightText.getRowCount(), lastLeft, lastMatch, lastRight, leftText, matchText, rightText);
		if (leftApplier != null) {
			// The left applier attaches inline segments to left and match lines; the right applier
			// runs second, so it sees what the left one set.
			leftApplier.applyTo(
					(line, children) -> (Assertions.requireNotNull((ChangeFlagNode) leftText.getLine(line))).setChildren(children),
					(line, children) -> (Assertions.requireNotNull((ChangeFlagNode) matchText.getLine(line))).setChildren(children),
					leftText.getRowCount(), matchText.getRowCount());
		}

		if (rightApplier != null) {
			rightApplier.applyTo(
					(line, children) -> (Assertions.requireNotNull((ChangeFlagNode) rightText.getLine(line))).setChildren(children),
					(line, children) -> {
						ChangeFlagNode node = Assertions.requireNotNull((ChangeFlagNode) matchText.getLine(line));
						// keep inline changes already set by the left applier
						if (children == null && node.getChildren() != null) {
							return;
						}
						node.setChildren(children);
					},
					rightText.getRowCount(), matchText.getRowCount());
		}

		// Documents are marked dirty only when inline segments were applied; after that,
		// onFinished is notified.
		boolean hasInlineChanges = leftApplier != null || rightApplier != null;
		leftText.setDirty(hasInlineChanges);
		rightText.setDirty(hasInlineChanges);
		matchText.setDirty(hasInlineChanges);
		this.onFinished.run();
	}

	private static void fillEqualGap(MergeModel model, int leftLimit, int matchLimit, int rightLimit, int lastLeft, int lastMatch, int lastRight, DocumentView leftText, DocumentView matchText, DocumentView rightText) {
		if (leftLimit > lastLeft + 1 || rightLimit > lastRight + 1 || matchLimit > lastMatch + 1) {
			MergeSideBlocks leftSide = model.getSideA();
			MergeSideBlocks rightSide = model.getSideB();
			MergeSideBlocks matchSide = model.getSideC();
			LinkedBlock matchBlock = new LinkedBlock(matchSide, DiffBlockType.EQUAL);

			for (int line = lastMatch + 1; line < matchLimit; ++line) {
				ChangeFlagNode node = (ChangeFlagNode) matchText.getLine(line);
				if (node != null) {
					node.setValue(matchBlock);
					node.setChildren(null);
				}
			}

			ResultView leftBlock = new ResultView(leftSide, DiffBlockType.EQUAL);

			for (int line = lastLeft + 1; line < leftLimit; ++line) {
				ChangeFlagNode node = (ChangeFlagNode) leftText.getLine(line);
				if (node != null) {
					node.setValue(leftBlock);
					node.setChildren(null);
				}
			}

			ResultView rightBlock = new ResultView(rightSide, DiffBlockType.EQUAL);

			for (int line = lastRight + 1; line < rightLimit; ++line) {
				ChangeFlagNode node = (ChangeFlagNode) rightText.getLine(line);
				if (node != null) {
					node.setValue(rightBlock);
					node.setChildren(null);
				}
			}

			matchBlock.setLinks(leftBlock, rightBlock);
			leftBlock.setResult(matchBlock);
			rightBlock.setResult(matchBlock);
		}

	}

	/**
	 * If both sides are exact, the left range decides the type when the texts match, otherwise the
	 * type is CONFLICTED. If one side is exact, that side's range decides. If neither is exact,
	 * the type is EQUAL.
	 */
	private static DiffBlockType sideChangeType(RangeChange change, boolean sameOnBothSides) {
		if (change.isLeftExact() && change.isRightExact()) {
			return sameOnBothSides ? rangeChangeType(change, true) : DiffBlockType.CONFLICTED;
		} else {
			return change.isLeftExact() ? rangeChangeType(change, true) : (change.isRightExact() ? rangeChangeType(change, false) : DiffBlockType.EQUAL);
		}
	}

	private static DiffBlockType blockChangeType(RangeChange change, boolean left, boolean sameOnBothSides) {
		boolean exact;
		if (left) {
			exact = change.isLeftExact();
		} else {
			exact = change.isRightExact();
		}
		// A side without its own change is EQUAL. An exact side never gets EQUAL from
		// sideChangeType, so invertChangeType does not reach its BugException from here.
		if (!exact) {
			return DiffBlockType.EQUAL;
		} else {
			return invertChangeType(sideChangeType(change, sameOnBothSides));
		}
	}

	/**
	 * An empty side range, such as start 5 end 4, gives ADDED. Otherwise an empty match range
	 * gives REMOVED, and two non-empty ranges give CHANGED.
	 */
	private static DiffBlockType rangeChangeType(RangeChange change, boolean left) {
		IndexRange range = left ? change.getLeft() : change.getRight();
		IndexRange match = change.getMatch();
		if (range.start > range.end) {
			return DiffBlockType.ADDED;
		} else {
			return match.start > match.end ? DiffBlockType.REMOVED : DiffBlockType.CHANGED;
		}
	}

	/**
	 * Swaps ADDED and REMOVED and keeps CHANGED and CONFLICTED; EQUAL is rejected with
	 * BugException.
	 */
	private static DiffBlockType invertChangeType(DiffBlockType type) {
		if (type.isAdded()) {
			return DiffBlockType.REMOVED;
		} else if (type.isEnabled()) {
			return DiffBlockType.ADDED;
		} else if (type.isChanged()) {
			return DiffBlockType.CHANGED;
		} else if (type.isConflicted()) {
			return DiffBlockType.CONFLICTED;
		} else {
			throw new BugException();
		}
	}
}
