/*
 * Diffs two texts range by range and refines each range into per-line segment diffs, either as a
 * static call or as a background task that reads a ComparisonInput and reports to a
 * ResultConsumer. The task snapshots both sides' stamps, reads the texts through
 * DisplayManager.syncCall, gets ranges from BlockDiffer or from the input's stored block list, and
 * then runs compareBlocks. compareBlocks tokenizes both texts, diffs each range that has lines on
 * both sides, and may split whole-line leading and trailing additions or removals off a range.
 * Cancellation is polled after each range and ends a run without a result.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompareBlockBuilder implements StoppableTask {
	/**
	 * Shared by all instances and decides what a LocalizedException from tokenizing does. The
	 * default rethrows it, so the Language.None fallback in compareBlocks is reached only after a
	 * different handler is set.
	 */
	private static LocalizedExceptionHandler handler = LocalizedExceptionHandler.PASS_THROUGH;

	/**
	 * Applies to every later compareBlocks call of this class.
	 */
	public static void setHandler(LocalizedExceptionHandler h) {
		handler = h;
	}

	/**
	 * Checks the arguments, lets TextLinesAnalyzer choose the comparator mode from both texts,
	 * then runs compareBlocks with an empty skip set. The pair holds the output ranges first and a
	 * DiffBlockApplier over the per-line blocks second.
	 */
	@NotNull
	public static Pair compare(@NotNull TextLines left, @NotNull TextLines right, @NotNull Language language, @NotNull List ranges,
	                           @NotNull LineCompareOptions options, boolean allowTextDiff, @NotNull CancellationChecker checker)
			throws DiffCancelledException {
		if (left == null) {
			throwNull(0);
		}

		if (right == null) {
			throwNull(1);
		}

		if (language == null) {
			throwNull(2);
		}

		if (ranges == null) {
			throwNull(3);
		}

		if (options == null) {
			throwNull(4);
		}

		if (checker == null) {
			throwNull(5);
		}

		boolean comparatorMode = TextLinesAnalyzer.analyze(left, right);
		return compareBlocks(left, right, language, ranges, new HashSet(), options, comparatorMode, allowTextDiff, checker);
	}

	/**
	 * Output ranges keep the input order. A range that is skipped, has an empty side, or gets a
	 * null diff is copied through unchanged; a diffed range may be dropped, kept or split by
	 * processBlock. skipped is checked with contains, so it depends on LineRange equality.
	 */
	@NotNull
	public static Pair compareBlocks(TextLines left, TextLines right, Language language, List ranges, Set skipped, LineCompareOptions options,
	                                 boolean comparatorMode, boolean allowTextDiff, CancellationChecker checker) throws DiffCancelledException {
		CompareBlockBuildOptions buildOptions = options.getCompareBlockBuildOptions();
		DiffAlgorithm algorithm = options.createComparator(comparatorMode);

		TokenizedLines leftTokens;
		TokenizedLines rightTokens;
		// If either side fails to tokenize, both sides are tokenized again with Language.None,
		// including a side that succeeded. With the default handler the exception propagates
		// instead.
		try {
			leftTokens = TokenizedLines.create(left, language);
			rightTokens = TokenizedLines.create(right, language);
		} catch (LocalizedException ex) {
			handler.handle(ex);
			leftTokens = TokenizedLines.create(left, Language.None);
			rightTokens = TokenizedLines.create(right, Language.None);
		}

		ArrayList diffBlocks = new ArrayList();
		List resultRanges = new ArrayList();

		for (LineRange range : (List<LineRange>) ranges) {
			if (hasValidRange(range) && !skipped.contains(range)) {
				// Range ends are inclusive: left 3..5 becomes subRange(3, 6), which is three
				// lines.
				TokenizedLines leftPart = leftTokens.subRange(range.getLeftStart(), range.getLeftEnd() + 1);
				TokenizedLines rightPart = rightTokens.subRange(range.getRightStart(), range.getRightEnd() + 1);
				LineBlocksDiffResult result = algorithm.diff(leftPart, rightPart, checker);
				if (result != null) {
					processBlock(result, range, allowTextDiff && algorithm instanceof TextDiffAlgorithm, buildOptions, leftPart, rightPart, resultRanges, diffBlocks);
				} else {
					resultRanges.add(range);
				}

				// Polled once per diffed range. A raised flag throws DiffCancelledException out of
				// this method, and all partial output is lost.
				checker.checkCancelled();
			} else {
				resultRanges.add(range);
			}
		}

		return new Pair(resultRanges, new DiffBlockApplier(diffBlocks));
	}

	private final ResultConsumer consumer;
	private final ComparisonInput input;
	/**
	 * True makes the task compute fresh ranges with BlockDiffer; false re-diffs a copy of the
	 * input's stored block list.
	 */
	private final boolean useAlignment;
	private final LineCompareOptions settings;
	/**
	 * Stamps of sides A and B taken at the start of compareInBackground. Until a run starts they
	 * stay 0, so isUpToDate only means something after that point.
	 */
	private long stampA;
	private long stampB;

	public CompareBlockBuilder(@NotNull ResultConsumer consumer, @NotNull ComparisonInput input, boolean useAlignment, LineCompareOptions settings) {
		if (consumer == null) {
			throwNull(6);
		}

		if (input == null) {
			throwNull(7);
		}

		this.consumer = consumer;
		this.input = input;
		this.useAlignment = useAlignment;
		this.settings = settings;
	}

	@Override
	public final String getName() {
		return "Compare-Block-Builder";
	}

	/**
	 * DiffCancelledException is swallowed here, so a cancelled run ends without calling the
	 * consumer.
	 */
	@Override
	public final void run2(@NotNull Flag cancelFlag) {
		if (cancelFlag == null) {
			throwNull(8);
		}

		try {
			this.compareInBackground(cancelFlag);
		} catch (DiffCancelledException ex) {
		}
	}

	/**
	 * Turns false once either side's current stamp differs from the snapshot, for example after an
	 * edit during the comparison. RunnerCallback checks it before applying a result.
	 */
	final boolean isUpToDate() {
		long currentStampA = this.input.getSideA().getStamp();
		long currentStampB = this.input.getSideB().getStamp();
		return currentStampA == this.stampA && currentStampB == this.stampB;
	}

	/**
	 * Passes the supplier and the optional condition to DisplayManager.syncCall and casts what it
	 * returns. A null result means there is nothing to compare.
	 */
	protected DiffSourcePair runCancellable(@NotNull Supplier supplier, @Nullable DisposalCondition condition) {
		if (supplier == null) {
			throwNull(9);
		}

		return (DiffSourcePair) DisplayManager.syncCall(supplier, condition);
	}

	private void compareInBackground(@NotNull Flag cancelFlag) throws DiffCancelledException {
		if (cancelFlag == null) {
			throwNull(10);
		}

		// The stamps must be taken before the texts are read, so the supplier can reject the run
		// if either stamp moved in between.
		this.stampA = this.input.getSideA().getStamp();
		this.stampB = this.input.getSideB().getStamp();
		// Mutable holder that lets the supplier lambda pass the comparator mode back out, because
		// a lambda cannot assign a local variable.
		BooleanFlag comparatorMode = new BooleanFlag(false);
		DiffSourcePair source = this.runCancellable(() -> {
			if (!this.isUpToDate()) {
				return null;
			} else if (this.input.isDisposed()) {
				return null;
			} else {
				ComparisonSideText sideA = this.input.getSideA();
				ComparisonSideText sideB = this.input.getSideB();
				TextLines leftText = sideA.getText();
				TextLines rightText = sideB.getText();
				comparatorMode.setValue(TextLinesAnalyzer.analyze(leftText, rightText));
				return new DiffSourcePair(leftText, rightText);
			}
		}, null);

		// The input was stale or disposed, so the consumer is never called for this run.
		if (source == null) {
			return;
		}

		// Adapts the task's cancel flag to the checker used by BlockDiffer and compareBlocks.
		CancellationChecker checker = () -> {
			if (cancelFlag.isRaised()) {
				throw new DiffCancelledException();
			}
		};
		List ranges;
		if (this.useAlignment) {
			WhitespaceNormalizer normalizer = this.settings.toComparisonSettings();
			BlockDiffer differ = new BlockDiffer(source, normalizer, checker,
					this.settings.getCompareBlockBuildOptions().getCoalesceNearbyChangeBlocks());
			ranges = differ.getBlocks();
		} else {
			// Copied, so the run works on a snapshot of the stored blocks.
			ranges = new ArrayList(this.input.getBlockList());
		}

		Language language = this.input.getPolicy();
		// allowTextDiff is always true on this path, so a TextDiffAlgorithm comparator sends
		// ranges through LaneBlockSplitter.
		Pair result = compareBlocks(source.getLeftLines(), source.getRightLines(), language, ranges, new HashSet(), this.settings,
				comparatorMode.getValue(), true, checker);
		this.consumer.onResult((List) result.first, null, (DiffBlockApplier) result.second, this);
	}

	/**
	 * Both sides need at least one line. For example, left 5..4 (no left lines, an insertion)
	 * fails and the range is passed through without being diffed.
	 */
	private static boolean hasValidRange(LineRange range) {
		return range.getLeftEnd() - range.getLeftStart() >= 0 && range.getRightEnd() - range.getRightStart() >= 0;
	}

	/**
	 * The text-diff path goes to LaneBlockSplitter with the tokenized parts. Otherwise emitBlock
	 * works on the plain lines of each part.
	 */
	private static void processBlock(LineBlocksDiffResult result, LineRange range, boolean useTextDiff, CompareBlockBuildOptions buildOptions,
	                                 TokenizedLines leftPart, TokenizedLines rightPart, List ranges, List blocks) {
		if (useTextDiff) {
			LaneBlockSplitter.computeDiff(range, result, leftPart, rightPart, ranges, blocks);
		} else {
			emitBlock(result, range, buildOptions, leftPart.lines, rightPart.lines, ranges, blocks);
		}
	}

	/**
	 * An empty diff adds neither a block nor the range, so that range disappears from the output
	 * list. Otherwise the whole range becomes one DiffBlock anchored at its two start lines,
	 * unless the options ask for leading and trailing whole-line changes to be split off.
	 */
	private static void emitBlock(LineBlocksDiffResult result, LineRange range, CompareBlockBuildOptions buildOptions, TextLines leftText,
	                              TextLines rightText, List ranges, List blocks) {
		if (LineBlocksDiffResult.isEmpty(result)) {
			return;
		}

		if (!buildOptions.getSplitLeadingAndTrailingAdditionsAndRemovals()) {
			blocks.add(new DiffBlock(range.getLeftStart(), range.getRightStart(), result));
			ranges.add(range);
		} else {
			splitBlock(range, result, leftText, rightText, ranges, blocks);
		}
	}

	/**
	 * Each lanes array holds one segment list per line of the range. A zero-width segment on one
	 * side's edge line, with only blanks between it and the line's edge, marks an empty point.
	 * Whole lines at the matching end of the other side whose single segment joins that point's
	 * group are moved into a separate range with an empty opposite side. At most one side may be
	 * trimmed at each end. Ranges are added as leading, main, trailing, and the DiffBlock is
	 * rebuilt from the trimmed lanes.
	 */
	private static void splitBlock(LineRange range, LineBlocksDiffResult result, TextLines leftText, TextLines rightText, List ranges,
	                               List blocks) {
		List[] leftLanes = result.getLeftBlocks();
		Assertions.assertTrue(leftLanes.length == range.getLeftEnd() - range.getLeftStart() + 1);
		List[] rightLanes = result.getRightBlocks();
		Assertions.assertTrue(rightLanes.length == range.getRightEnd() - range.getRightStart() + 1);
		LineRange leadingRange = null;
		LineRange trailingRange = null;
		LaneSegment leftLeading = findLeadingMatch(leftLanes, leftText);
		LaneSegment rightLeading = findLeadingMatch(rightLanes, rightText);
		// Each side's count is taken against the other side's zero-width match.
		int leftLeadingCount = countLeadingMatches(leftLanes, leftText, rightLeading);
		int rightLeadingCount = countLeadingMatches(rightLanes, rightText, leftLeading);
		Assertions.assertTrue(leftLeadingCount == 0 || rightLeadingCount == 0);

		int leftTrailingIndex;
		boolean removed;
		// Example: range left 10..14, right 20..21 with leftLeadingCount 2 gives the leading range
		// left 10..11, right 20..19 (no right lines) and the main range left 12..14, right 20..21.
		if (leftLeadingCount > 0) {
			leadingRange = new LineRange(range.getLeftStart(), range.getLeftStart() + leftLeadingCount - 1, range.getRightStart(),
					range.getRightStart() - 1);
			range = new LineRange(range.getLeftStart() + leftLeadingCount, range.getLeftEnd(), range.getRightStart(), range.getRightEnd());
			// The matched point must leave the right side's first line. The left lanes and text
			// are then shifted so that index 0 is the first remaining line.
			removed = rightLanes[0].remove(rightLeading);
			Assertions.assertTrue(removed);
			leftLanes = Lane.splitLanes(leftLanes, leftLeadingCount, leftLanes.length);
			leftText = leftText.subLines(leftLeadingCount, leftText.size());
			prependPadding(rightLeading, rightLanes, leftLanes);
		} else if (rightLeadingCount > 0) {
			leadingRange = new LineRange(range.getLeftStart(), range.getLeftStart() - 1, range.getRightStart(),
					range.getRightStart() + rightLeadingCount - 1);
			range = new LineRange(range.getLeftStart(), range.getLeftEnd(), range.getRightStart() + rightLeadingCount, range.getRightEnd());
			removed = leftLanes[0].remove(leftLeading);
			Assertions.assertTrue(removed);
			rightLanes = Lane.splitLanes(rightLanes, rightLeadingCount, rightLanes.length);
			rightText = rightText.subLines(rightLeadingCount, rightText.size());
			prependPadding(leftLeading, leftLanes, rightLanes);
		}

		// Trailing detection runs on the lanes and text already trimmed at the front, so every
		// index here is relative to the remaining range.
		LaneSegment leftTrailing = findTrailingMatch(leftLanes, leftText);
		LaneSegment rightTrailing = findTrailingMatch(rightLanes, rightText);
		leftTrailingIndex = countTrailingMatches(leftLanes, leftText, rightTrailing);
		int rightTrailingIndex = countTrailingMatches(rightLanes, rightText, leftTrailing);
		Assertions.assertTrue(leftTrailingIndex == leftLanes.length - 1 || rightTrailingIndex == rightLanes.length - 1);
		// Example: left has 4 lanes and leftTrailingIndex is 1. Left offsets 2 and 3 go to the
		// trailing range, whose right side rightEnd+1..rightEnd is empty.
		if (leftTrailingIndex < leftLanes.length - 1) {
			trailingRange = new LineRange(range.getLeftStart() + leftTrailingIndex + 1, range.getLeftEnd(), range.getRightEnd() + 1,
					range.getRightEnd());
			range = new LineRange(range.getLeftStart(), range.getLeftStart() + leftTrailingIndex, range.getRightStart(), range.getRightEnd());
			removed = rightLanes[rightLanes.length - 1].remove(rightTrailing);
			Assertions.assertTrue(removed);
			leftLanes = Lane.splitLanes(leftLanes, 0, leftTrailingIndex + 1);
			// The lengths passed are those of the right side's last line and of the left side's
			// new last line.
			appendPadding(rightTrailing, rightLanes, leftLanes, rightText.getLine(rightText.size() - 1).length(), leftText.getLine(leftTrailingIndex).length());
		} else if (rightTrailingIndex < rightLanes.length - 1) {
			trailingRange = new LineRange(range.getLeftEnd() + 1, range.getLeftEnd(), range.getRightStart() + rightTrailingIndex + 1,
					range.getRightEnd());
			range = new LineRange(range.getLeftStart(), range.getLeftEnd(), range.getRightStart(),
					range.getRightStart() + rightTrailingIndex);
			removed = leftLanes[leftLanes.length - 1].remove(leftTrailing);
			Assertions.assertTrue(removed);
			rightLanes = Lane.splitLanes(rightLanes, 0, rightTrailingIndex + 1);
			appendPadding(leftTrailing, leftLanes, rightLanes, leftText.getLine(leftText.size() - 1).length(), rightText.getLine(rightTrailingIndex).length());
		}

		if (leadingRange != null) {
			ranges.add(leadingRange);
		}

		ranges.add(range);
		if (trailingRange != null) {
			ranges.add(trailingRange);
		}

		LineBlocksDiffResult trimmed = new LineBlocksDiffResult(leftLanes, rightLanes);
		blocks.add(new DiffBlock(range.getLeftStart(), range.getRightStart(), trimmed));
	}

	/**
	 * Applies only when blanks came before the removed point (start > 0). A segment from column 0
	 * to the point's column goes first on this side's first line, and a zero-width segment at
	 * column 0 goes first on the other side's new first line, with their lanes linked. A point at
	 * column 0 needs no padding.
	 */
	private static void prependPadding(LaneSegment segment, List[] lanes, List[] otherLanes) {
		if (segment.getStart() <= 0) {
			return;
		}

		Lane lane = new Lane();
		Lane otherLane = new Lane();
		List segments = lanes[0];
		boolean flag = false;
		LaneSegment added = lane.addSegment(0, segment.getStart(), 0, flag);
		segments.add(0, added);
		segments = otherLanes[0];
		flag = false;
		added = otherLane.addSegment(0, 0, 0, flag);
		segments.add(0, added);
		lane.linkTo(otherLane);
	}

	/**
	 * Mirror of prependPadding at the end. If blanks follow the removed point, a segment from its
	 * column to lineLength is appended to this side's last line. A zero-width segment at
	 * otherLength is appended to the other side's new last line.
	 */
	private static void appendPadding(LaneSegment segment, List[] lanes, List[] otherLanes, int lineLength, int otherLength) {
		if (segment.getEnd() >= lineLength) {
			return;
		}

		Lane lane = new Lane();
		Lane otherLane = new Lane();
		lane.linkTo(otherLane);
		List segments = lanes[lanes.length - 1];
		segments.add(new LaneSegment(lane, segment.getEnd(), lineLength, 0, false));
		segments = otherLanes[otherLanes.length - 1];
		segments.add(new LaneSegment(otherLane, otherLength, otherLength, 0, false));
	}

	/**
	 * Returns the first segment of the first line only if it is zero-width and only blanks come
	 * before it; otherwise null, and nothing is trimmed against this side.
	 */
	@Nullable
	private static LaneSegment findLeadingMatch(List[] lanes, TextLines text) {
		Assertions.assertTrue(lanes.length == text.size());
		List segments = lanes[0];
		if (segments.isEmpty()) {
			return null;
		}

		LaneSegment first = (LaneSegment) segments.getFirst();
		if (first.getStart() != first.getEnd()) {
			return null;
		}

		for (int i = 0; i < first.getStart(); ++i) {
			if (!SkipWhitespaceFilter.isBlankChar(text.getLine(0).charAt(i))) {
				return null;
			}
		}

		return first;
	}

	/**
	 * Counts leading lines that have exactly one segment, whose owner's parent's first segment is
	 * match, and that cover all non-blank text. If every line qualifies, it returns length - 1, so
	 * the last line stays in the main range: 3 matching lines give 2.
	 */
	private static int countLeadingMatches(List[] lanes, TextLines text, @Nullable LaneSegment match) {
		if (match == null) {
			return 0;
		}

		int index = 0;

		while (index < lanes.length) {
			List segments = lanes[index];
			if (segments.size() != 1) {
				return index;
			}

			LaneSegment first = (LaneSegment) segments.getFirst();
			if (first.getOwner().getParent().getFirstSegment() != match) {
				return index;
			}

			if (!isMatchingRun(first, text.getLine(index))) {
				return index;
			}

			++index;
		}

		return index - 1;
	}

	/**
	 * Mirror of findTrailingMatch's leading twin: the last segment of the last line must be
	 * zero-width with only blanks after it.
	 */
	@Nullable
	private static LaneSegment findTrailingMatch(List[] lanes, TextLines text) {
		Assertions.assertTrue(lanes.length == text.size());
		List segments = lanes[lanes.length - 1];
		if (segments.isEmpty()) {
			return null;
		}

		LaneSegment last = (LaneSegment) segments.getLast();
		if (last.getStart() != last.getEnd()) {
			return null;
		}

		String line = text.getLine(text.size() - 1);

		for (int i = last.getStart(); i < line.length(); ++i) {
			if (!SkipWhitespaceFilter.isBlankChar(line.charAt(i))) {
				return null;
			}
		}

		return last;
	}

	private static int countTrailingMatches(List[] lanes, TextLines text, @Nullable LaneSegment match) {
		if (match == null) {
			return lanes.length - 1;
		}

		int index = lanes.length - 1;

		while (index >= 0) {
			List segments = lanes[index];
			if (segments.size() != 1) {
				return index;
			}

			LaneSegment first = (LaneSegment) segments.getFirst();
			if (first.getOwner().getParent().getFirstSegment() != match) {
				return index;
			}

			if (!isMatchingRun(first, text.getLine(index))) {
				return index;
			}

			--index;
		}

		return index + 1;
	}

	/**
	 * True when only blank characters lie outside the segment's start..end columns, so the segment
	 * spans all of the line's non-blank text.
	 */
	private static boolean isMatchingRun(LaneSegment segment, String line) {
		for (int i = 0; i < segment.getStart(); ++i) {
			if (!SkipWhitespaceFilter.isBlankChar(line.charAt(i))) {
				return false;
			}
		}

		for (int i = segment.getEnd(); i < line.length(); ++i) {
			if (!SkipWhitespaceFilter.isBlankChar(line.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Maps the call site index to the zero-based parameter position shown in the message. For
	 * example, index 5 (checker, the seventh parameter of compare) reports 6, and index 7 (input
	 * in the constructor) reports 1.
	 */
	private static void throwNull(int index) {
		Object[] args = new Object[1];
		switch (index) {
			case 1:
			case 7:
				args[0] = "1";
				break;
			case 2:
				args[0] = "2";
				break;
			case 3:
				args[0] = "3";
				break;
			case 4:
				args[0] = "4";
				break;
			case 5:
				args[0] = "6";
				break;
			default:
				args[0] = "0";
		}

		String message = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
