/*
 * Holds both sides of a comparison: each SidePane with its DocumentView and LineTree, flags for
 * which sides have content, the last applied block list and the tokenizing language. update loads
 * new content and gives every line of a side one shared EQUAL change. ComparisonRunner.applyResult
 * later replaces those markings and calls setBlocks and notifyChange. As a ComparisonInput it
 * gives CompareBlockBuilder fresh SideViews, the stored blocks and the language.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComparisonState implements ComparisonInput {
	private final SidePane left;
	private final SidePane right;
	private final DocumentView leftLines;
	private final DocumentView rightLines;
	private final LineTree leftTree;
	private final LineTree rightTree;
	/**
	 * Set by update from whether the content was null; an empty list still counts as present.
	 */
	private boolean hasLeft;
	private boolean hasRight;
	private DiffCountListener listener;
	/**
	 * Ranges from the last applied result; a builder without alignment re-diffs these.
	 */
	private List changedBlocks = new ArrayList();
	/**
	 * True when the last result came with a per-line applier.
	 */
	private boolean fullCompare;
	private Language policy;

	public ComparisonState(@NotNull SidePane left, @NotNull SidePane right) {
		this.policy = Language.None;
		if (left == null) {
			throwNull(0);
		}

		if (right == null) {
			throwNull(1);
		}

		this.left = left;
		this.right = right;
		this.leftLines = new DocumentView(left);
		this.rightLines = new DocumentView(right);
		this.leftTree = new LineTree();
		this.rightTree = new LineTree();
		PairedChange leftChange = new PairedChange(this.leftTree, LineChangeKind.EQUAL);
		PairedChange rightChange = new PairedChange(this.rightTree, LineChangeKind.EQUAL);
		rightChange.setCounterpart(leftChange);
	}

	@Override
	public boolean isDisposed() {
		return this.left.isDisposed() || this.right.isDisposed();
	}

	@Override
	@NotNull
	public ComparisonSideText getSideA() {
		// Returns a new SideView on each call, reading the view's current text and stamp.
		return new SideView(this.leftLines);
	}

	@Override
	@NotNull
	public ComparisonSideText getSideB() {
		return new SideView(this.rightLines);
	}

	@Override
	public List getBlockList() {
		return Collections.unmodifiableList(this.changedBlocks);
	}

	@Override
	@NotNull
	public Language getPolicy() {
		Language result = this.policy;
		if (result == null) {
			throwNull(2);
		}

		return result;
	}

	@NotNull
	public LineTree getLeftTree() {
		LineTree result = this.leftTree;
		if (result == null) {
			throwNull(3);
		}

		return result;
	}

	@NotNull
	public LineTree getRightTree() {
		LineTree result = this.rightTree;
		if (result == null) {
			throwNull(4);
		}

		return result;
	}

	public boolean hasLeftSide() {
		return this.hasLeft;
	}

	public boolean hasRightSide() {
		return this.hasRight;
	}

	public void notifyChange(int insertions, int deletions, int modifications) {
		if (this.listener != null) {
			this.listener.onChange(insertions, deletions, modifications);
		}
	}

	public void setListener(@NotNull DiffCountListener listener) {
		if (listener == null) {
			throwNull(5);
		}

		this.listener = listener;
	}

	/**
	 * Returns true if either side got non-empty content. For example, with left an empty list and
	 * right null: hasLeft is true, hasRight is false, both panes show one blank line, the left
	 * view is enabled and the right is disabled, and the result is false.
	 */
	public boolean update(@Nullable List leftContent, @Nullable List rightContent, boolean flag, @Nullable OffsetColorProvider leftColors,
	                      @Nullable OffsetColorProvider rightColors, @NotNull Language language) {
		if (language == null) {
			throwNull(6);
		}

		this.hasLeft = leftContent != null;
		this.hasRight = rightContent != null;
		this.leftTree.clear();
		this.rightTree.clear();
		this.policy = language;
		PairedChange leftChange = new PairedChange(this.leftTree, LineChangeKind.EQUAL);
		PairedChange rightChange = new PairedChange(this.rightTree, LineChangeKind.EQUAL);
		rightChange.setCounterpart(leftChange);
		boolean leftFilled = fillSide(leftChange, this.left, leftContent, flag, leftColors, language);
		boolean rightFilled = fillSide(rightChange, this.right, rightContent, flag, rightColors, language);
		return leftFilled || rightFilled;
	}

	@NotNull
	public DocumentView getLeftLines() {
		DocumentView result = this.leftLines;
		if (result == null) {
			throwNull(7);
		}

		return result;
	}

	@NotNull
	public DocumentView getRightLines() {
		DocumentView result = this.rightLines;
		if (result == null) {
			throwNull(8);
		}

		return result;
	}

	public boolean isFullCompare() {
		return this.fullCompare;
	}

	void setBlocks(List blocks, boolean fullCompare) {
		this.changedBlocks = new ArrayList(blocks);
		this.fullCompare = fullCompare;
	}

	/**
	 * Every line node shares the one change, so the whole side starts out equal. Null or empty
	 * content gets a single blank line and no colors; the view is enabled only if the content was
	 * non-null.
	 */
	private static boolean fillSide(@NotNull PairedChange change, @NotNull SidePane model,
	                                @Nullable List content, boolean flag, @Nullable OffsetColorProvider colors, @NotNull Language language) {
		if (change == null) {
			throwNull(9);
		}

		if (model == null) {
			throwNull(10);
		}

		if (language == null) {
			throwNull(11);
		}

		if (content != null && !content.isEmpty()) {
			model.setViewEnabled(true);
			List nodes = new ArrayList(content.size());

			for (int i = 0; i < content.size(); ++i) {
				nodes.add(new DiffLineNode(change));
			}

			model.setContent(content, flag, nodes, colors, language);
			return true;
		} else {
			model.setContent(Collections.singletonList(""), flag, Collections.singletonList(new DiffLineNode(change)), null, language);
			model.setViewEnabled(content != null);
			return false;
		}
	}

	/**
	 * Indexes 2, 3, 4, 7 and 8 are return-value checks and raise IllegalStateException with no
	 * argument. The rest raise IllegalArgumentException naming the parameter position; for
	 * example, indexes 6 and 11 (language) report 5.
	 */
	private static void throwNull(int index) {
		String format;
		switch (index) {
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
				format = "@NotNull method must not return null";
				break;
			default:
				format = "Argument %s for @NotNull parameter must not be null";
		}

		int argCount;
		switch (index) {
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
				argCount = 0;
				break;
			default:
				argCount = 1;
		}

		Object[] args = new Object[argCount];
		switch (index) {
			case 1:
			case 10:
				args[0] = "1";
				break;
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
				break;
			case 6:
			case 11:
				args[0] = "5";
				break;
			default:
				args[0] = "0";
		}

		String message = String.format(format, args);
		RuntimeException exception;
		switch (index) {
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
				exception = new IllegalStateException(message);
				break;
			default:
				exception = new IllegalArgumentException(message);
		}

		throw exception;
	}
}
