/*
 * Finds the changed line blocks between two texts in stages. It first runs a diff over lines
 * normalized with all four WhitespaceNormalizer flags. An optimizer pass then prefers longer and
 * slid chunks, and gaps are filled against the original lines with the caller's options. A second
 * optimizer pass runs under those options, and blocks separated only by blank gaps can be merged
 * last. Each buildBlocks call rebuilds both comparisons from the pair, so no diff state is kept
 * between calls.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BlockDiffer {
	private static final Logger2 LOG = Log.getLogger("sc.compare.sequence");

	private final TwoSidedLinesFactory pair;
	private final WhitespaceNormalizer options;
	private final CancellationChecker algorithm;
	private final boolean limitBlocks;
	private final boolean mergeAdjacent;

	/**
	 * Runs without cancellation and, unlike the public constructor, lets the caller switch the
	 * block limit off.
	 */
	public static BlockDiffer of(@NotNull TextLines left, @NotNull TextLines right,
	                              @NotNull WhitespaceNormalizer options, boolean limitBlocks, boolean mergeAdjacent) {
		TextLinesPair pair = new TextLinesPair(left, right);
		return new BlockDiffer(pair, options, CancellationChecker.NONE, limitBlocks, mergeAdjacent);
	}

	/**
	 * Copies each chunk's four bounds into a LineRange, keeping list order.
	 */
	public static @NotNull List<LineRange> toRanges(List<Chunk> chunks) {
		List<LineRange> result = new ArrayList<>();
		for (Chunk chunk : chunks) {
			int leftStart = chunk.getStart1();
			int leftEnd = chunk.getEnd1();
			int rightStart = chunk.getStart2();
			int rightEnd = chunk.getEnd2();
			result.add(new LineRange(leftStart, leftEnd, rightStart, rightEnd));
		}
		return result;
	}

	/**
	 * Always enables the block limit computed in buildBlocks.
	 */
	public BlockDiffer(@NotNull TwoSidedLinesFactory pair, @NotNull WhitespaceNormalizer options,
	                    @NotNull CancellationChecker algorithm, boolean mergeAdjacent) {
		this(pair, options, algorithm, true, mergeAdjacent);
	}

	private BlockDiffer(@NotNull TwoSidedLinesFactory pair, @NotNull WhitespaceNormalizer options,
	                     @NotNull CancellationChecker algorithm, boolean limitBlocks, boolean mergeAdjacent) {
		this.pair = pair;
		this.options = options;
		this.algorithm = algorithm;
		this.limitBlocks = limitBlocks;
		this.mergeAdjacent = mergeAdjacent;
	}

	public @NotNull List<LineRange> getBlocks() throws DiffCancelledException {
		return toRanges(buildBlocks());
	}

	public @NotNull List<Chunk> buildBlocks() throws DiffCancelledException {
		LOG.debug("Starting building blocks");

		// The caller's options are not used here; they take effect from gap filling on.
		NormalizedLineComparison comparison = pair.createComparison(new WhitespaceNormalizer(true, true, true, true));

		int threshold;
		if (!limitBlocks) {
			threshold = Integer.MAX_VALUE;
		}
		else {
			// At least 256, growing as the 0.4 power of the combined line count: 10,000 lines give
			// about 39.8, so 256 is used, and the power passes 256 only above 1,048,576 lines.
			threshold = Math.max(256, (int) Math.pow(comparison.getLength1() + comparison.getLength2(), 0.4));
		}
		List<Chunk> builtChunks = SequenceDiff.diff(comparison, comparison,
			new FirstLineFilter(true),
			CancelCheck.fromChecker(algorithm),
			threshold);
		LOG.debug("Blocks built");

		// Built on the first comparison and reused as-is by the second optimizer pass.
		ChunkPreference placementPreference = ChunkPreference.combine(
			ChunkPreference.longerChunks,
			new SlidePreference(comparison)
		);
		List<Chunk> finalizedChunks = new ChunkOptimizer(comparison, placementPreference, algorithm).optimize(builtChunks);
		List<Chunk> diffChunks = DifferenceFiller.fillGaps(finalizedChunks, pair.getLeftLines(), pair.getRightLines(), options);

		NormalizedLineComparison expandedComparison = pair.createComparison(options);
		List<Chunk> expandedChunks = new ChunkOptimizer(expandedComparison, placementPreference, algorithm).optimize(diffChunks);

		if (mergeAdjacent) {
			expandedChunks = mergeGaps(expandedChunks, pair.getLeftLines(), pair.getRightLines());
		}

		LOG.debug("Blocks refined");
		return expandedChunks;
	}

	/// Merges a block into the previous one when the lines between them are blank or
	/// whitespace-only on both sides.
	private static List<Chunk> mergeGaps(List<Chunk> chunks, TextLines left, TextLines right) {
		List<Chunk> merged = new ArrayList<>();
		for (Chunk chunk : chunks) {
			if (merged.isEmpty()) {
				merged.add(chunk);
				continue;
			}
			// Merged chunks go back as the last element, so a run of blocks with blank gaps
			// between them collapses into one chunk.
			Chunk last = merged.getLast();
			boolean gapHasContent = false;
			for (int i = last.getEnd1() + 1; i < chunk.getStart1(); i++) {
				if (!left.getLine(i).trim().isEmpty()) {
					gapHasContent = true;
					break;
				}
			}
			for (int i = last.getEnd2() + 1; i < chunk.getStart2(); i++) {
				if (!right.getLine(i).trim().isEmpty()) {
					gapHasContent = true;
					break;
				}
			}
			if (!gapHasContent) {
				merged.removeLast();
				// Keeps the earlier chunk's text and starts and takes the later chunk's ends.
				merged.add(new Chunk(last.getText(), last.getStart1(), chunk.getEnd1(), last.getStart2(), chunk.getEnd2()));
			} else {
				merged.add(chunk);
			}
		}
		return merged;
	}
}
