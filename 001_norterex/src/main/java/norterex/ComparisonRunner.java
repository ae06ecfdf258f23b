/*
 * Starts comparisons of a ComparisonState on a task queue and writes their results back into the
 * state's line views and change trees. start creates a CompareBlockBuilder whose RunnerCallback
 * routes its result to applyResult. current records the latest builder so that results from older
 * builders are ignored. applyResult rebuilds all markings in one pass: blocks become inserted,
 * deleted or modified change pairs, the gaps between them become equal pairs, and the applier then
 * sets per-line sub-blocks.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComparisonRunner {
	final ComparisonState state;
	private final TaskScheduler executor;
	private final boolean async;
	/**
	 * The latest builder; RunnerCallback drops results from any other builder.
	 */
	CompareBlockBuilder current;

	/**
	 * Blocks must be ascending on both sides, which is asserted. Each block is counted once: no
	 * left lines counts as an insertion, no right lines as a deletion. For example, with no
	 * blocks, 5 left rows and 3 right rows, the final reset marks left 0..4 and right 0..2 equal.
	 */
	public static void applyResult(ComparisonState state, List blocks, @Nullable DiffBlockApplier applier) {
		DisplayManager.checkSwtThread();
		LineTree leftTree = state.getLeftTree();
		LineTree rightTree = state.getRightTree();
		leftTree.clear();
		rightTree.clear();
		DocumentView leftView = state.getLeftLines();
		DocumentView rightView = state.getRightLines();
		int lastLeft = -1;
		int lastRight = -1;
		int insertions = 0;
		int deletions = 0;
		int modifications = 0;

		for (LineRange block : (List<LineRange>) blocks) {
			int leftStart = block.getLeftStart();
			int rightStart = block.getRightStart();
			int leftCount = block.getLeftEnd() - block.getLeftStart() + 1;
			int rightCount = block.getRightEnd() - block.getRightStart() + 1;
			if (leftCount == 0) {
				++insertions;
			} else if (rightCount == 0) {
				++deletions;
			} else {
				++modifications;
			}

			Assertions.assertTrue(leftStart >= lastLeft);
			Assertions.assertTrue(rightStart >= lastRight);
			// A gap on the left since the previous block must be matched by a gap on the right.
			// The gap is marked equal and its sub-blocks are cleared.
			if (lastLeft + 1 < leftStart) {
				Assertions.assertTrue(
						lastRight + 1 < rightStart);
				resetRange(state, lastLeft + 1, lastRight + 1, leftStart - (lastLeft + 1), rightStart - (lastRight + 1), leftView,
						rightView);
			}

			// For a block with no left lines, the left change is DELETED and the right change is
			// INSERTED.
			PairedChange leftChange = chooseMode(leftTree, leftCount, rightCount);
			PairedChange rightChange = chooseMode(rightTree, rightCount, leftCount);
			leftChange.setCounterpart(rightChange);
			markRange(leftChange, leftStart, leftCount, leftView);
			markRange(rightChange, rightStart, rightCount, rightView);
			lastLeft = block.getLeftEnd();
			lastRight = block.getRightEnd();
		}

		if (lastLeft < leftView.getRowCount() - 1 || lastRight < rightView.getRowCount() - 1) {
			resetRange(state, lastLeft + 1, lastRight + 1, leftView.getRowCount() - (lastLeft + 1),
					rightView.getRowCount() - (lastRight + 1), leftView, rightView);
		}

		if (applier != null) {
			applier.applyTo((index, blocks1) -> {
				applyBlock(index, blocks1, leftView);
			}, (index, blocks1) -> {
				applyBlock(index, blocks1, rightView);
			}, leftView.getRowCount(), rightView.getRowCount());
		}

		// The views are flagged dirty, and the state records a full compare, only when per-line
		// blocks came with the result.
		boolean hasApplier = applier != null;
		leftView.setDirty(hasApplier);
		rightView.setDirty(hasApplier);
		state.setBlocks(blocks, hasApplier);
		state.notifyChange(insertions, deletions, modifications);
	}

	/**
	 * The executor is wrapped in a SerialTaskQueue; start submits through it and cancel cancels
	 * through it.
	 */
	public ComparisonRunner(@NotNull ComparisonState state, boolean async, @NotNull Executor executor) {
		if (state == null) {
			throwNull(0);
		}

		if (executor == null) {
			throwNull(1);
		}

		this.state = state;
		this.async = async;
		this.executor = new SerialTaskQueue(executor);
	}

	/**
	 * If either side is absent, the markings are reset at once and nothing is scheduled. async
	 * becomes the builder's useAlignment flag: true recomputes ranges, false re-diffs the state's
	 * stored blocks. The builder is published under the lock and submitted after the lock is
	 * released.
	 */
	public void start(LineCompareOptions options) {
		DisplayManager.checkSwtThread();
		synchronized (this) {
			if (!this.state.hasLeftSide() || !this.state.hasRightSide()) {
				applyResult(this.state, new ArrayList(), null);
				return;
			}

			this.current = new CompareBlockBuilder(new RunnerCallback(this), this.state, this.async, options);
		}

		this.executor.submit(this.current);
	}

	public synchronized void cancel() {
		this.executor.cancel();
	}

	private static void applyBlock(int index, @Nullable List blocks, DocumentView lines) {
		DiffLineNode node = (DiffLineNode) lines.getLine(index);
		if (node == null) {
			return;
		}

		node.setChildren(blocks);
	}

	/**
	 * Marks both spans with a fresh linked EQUAL pair and removes their per-line sub-blocks.
	 */
	private static void resetRange(ComparisonState state, int leftStart, int rightStart, int leftCount, int rightCount,
	                               DocumentView left, DocumentView right) {
		PairedChange leftChange = new PairedChange(state.getLeftTree(), LineChangeKind.EQUAL);
		PairedChange rightChange = new PairedChange(state.getRightTree(), LineChangeKind.EQUAL);
		leftChange.setCounterpart(rightChange);
		markRange(leftChange, leftStart, leftCount, state.getLeftLines());
		markRange(rightChange, rightStart, rightCount, state.getRightLines());

		for (int i = 0; i < leftCount; ++i) {
			TreeNode2 node = left.getLine(leftStart + i);
			if (node != null) {
				node.setChildren(null);
			}
		}

		for (int i = 0; i < rightCount; ++i) {
			TreeNode2 node = right.getLine(rightStart + i);
			if (node != null) {
				node.setChildren(null);
			}
		}
	}

	/**
	 * Stops at the view's row count and skips null nodes, so a count that runs past the end is
	 * clipped.
	 */
	private static void markRange(PairedChange change, int start, int count, DocumentView lines) {
		for (int i = start; i < start + count && i < lines.getRowCount(); ++i) {
			DiffLineNode node = (DiffLineNode) lines.getLine(i);
			if (node != null) {
				node.setChange(change);
			}
		}
	}

	private static PairedChange chooseMode(LineTree tree, int count1, int count2) {
		PairedChange change;
		if (count1 == 0) {
			Assertions.assertTrue(count2 > 0);
			change = new PairedChange(tree, LineChangeKind.DELETED);
		} else if (count2 == 0) {
			change = new PairedChange(tree, LineChangeKind.INSERTED);
		} else {
			change = new PairedChange(tree, LineChangeKind.MODIFIED);
		}

		return change;
	}

	/**
	 * Index 1 is the executor, reported as parameter 2.
	 */
	private static void throwNull(int index) {
		Object[] args = new Object[1];
		switch (index) {
			case 1:
				args[0] = "2";
				break;
			default:
				args[0] = "0";
		}

		String message = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
