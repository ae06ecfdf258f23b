/*
 * Diffs two tokenized texts and returns, for each line, the ranges that changed. It compacts both
 * inputs and builds a SequencePair whose skipper drops listed tokens when ignoreWhitespace is set.
 * It runs SequenceDiff over the kept tokens with an effort limit, refines the result into chunks,
 * optionally trims common affixes, merges neighbours, and records each chunk into per-line buckets
 * on both sides. The result is null when either input cannot be compacted or the diff is
 * abandoned.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextDiffAlgorithm extends AbstractDiffAlgorithm {
    private final boolean ignoreWhitespace;
    private final boolean shift;
    private final boolean trim;
    private final boolean eolsRelevant;
    /**
     * thresholdChange and thresholdMinLines are read in this class only to build the diagnostic
     * string.
     */
    private final double thresholdChange;
    private final int thresholdMinLines;
    private final int thresholdSmallIdenticalEqual;
    private final int thresholdSmallIdenticalDifferent;
    private final int smallIdenticalNeighbourhoodSize;

    public TextDiffAlgorithm(final boolean ignoreWhitespace, final boolean shift, final boolean trim, final boolean eolsRelevant, final double thresholdChange, final int thresholdMinLines, final int thresholdSmallIdenticalEqual, final int thresholdSmallIdenticalDifferent, final int smallIdenticalNeighbourhoodSize) {
        // Shift and the three small-identical settings also go to the superclass; the copies kept
        // here feed the diagnostic string.
        super(shift, thresholdSmallIdenticalEqual, thresholdSmallIdenticalDifferent, smallIdenticalNeighbourhoodSize);
        this.ignoreWhitespace = ignoreWhitespace;
        this.shift = shift;
        this.trim = trim;
        this.eolsRelevant = eolsRelevant;
        this.thresholdChange = thresholdChange;
        this.thresholdMinLines = thresholdMinLines;
        this.thresholdSmallIdenticalEqual = thresholdSmallIdenticalEqual;
        this.thresholdSmallIdenticalDifferent = thresholdSmallIdenticalDifferent;
        this.smallIdenticalNeighbourhoodSize = smallIdenticalNeighbourhoodSize;
    }

    @Nullable
    @Override
    public LineBlocksDiffResult diff(@NotNull final TokenizedLines tokenizedLines, @NotNull final TokenizedLines tokenizedLines2, @NotNull final CancellationChecker cancellationChecker) throws DiffCancelledException {
        if (tokenizedLines == null) {
            reportNullArgument(0);
        }
        if (tokenizedLines2 == null) {
            reportNullArgument(1);
        }
        if (cancellationChecker == null) {
            reportNullArgument(2);
        }
        final Pair compactText = tokenizedLines.toCompactText();
        final Pair compactText2 = tokenizedLines2.toCompactText();
        // Either side failing to compact ends the diff with no result.
        if (compactText == null || compactText2 == null) {
            return null;
        }
        final WhitespaceSkipper whitespaceSkipper = (s, n, n2, n3, segments) -> {
            if (!this.ignoreWhitespace) {
                return false;
            }
            else {
                // The side is told apart by comparing the segments object to the left compact text
                // by identity. Token index n is then searched in that side's int array, which
                // binarySearch requires to be sorted.
                return Arrays.binarySearch((segments == compactText.first) ? ((int[])compactText.second) : ((int[])compactText2.second), n) >= 0;
            }
        };
        final SequencePair sequencePair = new SequencePair((WordSegments)compactText.first, (WordSegments)compactText2.first, whitespaceSkipper);
        final HashedInput filteredSequence = sequencePair.createFilteredSequence();
        final IdentityLineSource shiftCorrelatingSequenceComparator = new IdentityLineSource(filteredSequence);
        final FirstLineFilter skippingLimit = new FirstLineFilter(true);
        // Wraps the caller's checker so that an overlong diff throws DiffCancelledException
        // instead of running on.
        final CancelCheck cancellationChecker2 = new DiffEffortChecker(this, cancellationChecker);
        List diff;
        try {
            diff = SequenceDiff.diff(filteredSequence, shiftCorrelatingSequenceComparator, skippingLimit, cancellationChecker2);
        } catch (final DiffCancelledException cancelledException3) {
            // Gives the caller's checker a chance to throw; if it returns, the abandoned diff
            // yields null.
            cancellationChecker.checkCancelled();
            return null;
        }
        // The second pass takes ignoreWhitespace and its negation as two flags, and its result is
        // turned into chunks against both TextSequences.
        List listToChunks = convertToLineRanges(this.diff(diff, sequencePair, cancellationChecker, this.ignoreWhitespace, !this.ignoreWhitespace), sequencePair.getLeft(), sequencePair.getRight());
        if (this.trim) {
            listToChunks = trimCommonAffixes(listToChunks, sequencePair.getLeft(), sequencePair.getRight());
        }
        List mergeAdjacent = ChunkOptimizer.mergeAdjacent(listToChunks);
        // Trimming runs again after merging, so merged chunks are trimmed too.
        if (this.trim) {
            mergeAdjacent = trimCommonAffixes(mergeAdjacent, sequencePair.getLeft(), sequencePair.getRight());
        }
        final TextSequence left = sequencePair.getLeft();
        final TextSequence right = sequencePair.getRight();
        final ArrayList list = new ArrayList();
        final ArrayList list2 = new ArrayList();
        // One bucket list per input line on each side, sized from each side's line count.
        final List[] buckets = createBuckets(tokenizedLines.getLineCount());
        final List[] buckets2 = createBuckets(tokenizedLines2.getLineCount());
        Chunk previousChunk = null;
        final LineTracker leftTracker = new LineTracker(left.getText());
        final LineTracker rightTracker = new LineTracker(right.getText());
        for (final Chunk chunk : (List<Chunk>) mergeAdjacent) {
            // chunks must be strictly ordered; report the settings if they are not
            if (previousChunk != null && chunk.getStart1() <= previousChunk.getStart1() && (chunk.getStart1() != previousChunk.getStart1() || previousChunk.getLength1() != 0 || (chunk.getLength2() <= 0 && previousChunk.getLength2() <= 0))) {
                final String string = "ignoreWhitespace=" + this.ignoreWhitespace + ";shift=" + this.shift + ";trim=" + this.trim + ";eolsRelevant=" + this.eolsRelevant + ";thresholdChange=" + this.thresholdChange + ";thresholdMinLines=" + this.thresholdMinLines + ";thresholdSmallIdenticalEqual=" + this.thresholdSmallIdenticalEqual + ";thresholdSmallIdenticalDifferent=" + this.thresholdSmallIdenticalDifferent + ";smallIdenticalNeighbourhoodSize=" + this.smallIdenticalNeighbourhoodSize + ";";
                // The message holds both inputs' lines and every setting.
                throw new LocalizedException("lastBlock3;" + string, "LEFT\n" + tokenizedLines.lines + "\nRIGHT\n" + tokenizedLines2.lines + "\n" + string);
            }
            previousChunk = chunk;
            final int start1 = chunk.getStart1();
            // Chunk ends are inclusive; adding one makes them exclusive, so a chunk over tokens 4
            // to 6 becomes start 4, end 7.
            final int end1 = chunk.getEnd1() + 1;
            final int start2 = chunk.getStart2();
            final int end2 = chunk.getEnd2() + 1;
            final boolean hasEolBetweenIf = hasEolBetweenIf(start1, end1, this.eolsRelevant, left);
            final boolean hasEolBetweenIf2 = hasEolBetweenIf(start2, end2, this.eolsRelevant, right);
            final Lane leftLane = recordRange(buckets, start1, end1, hasEolBetweenIf, leftTracker);
            final Lane rightLane = recordRange(buckets2, start2, end2, hasEolBetweenIf2, rightTracker);
            list.add(leftLane);
            list2.add(rightLane);
            // Each left lane is linked to the right lane built from the same chunk.
            leftLane.linkTo(rightLane);
        }
        // Both bucket arrays are verified only after every chunk has been recorded.
        verifyBuckets(buckets);
        verifyBuckets(buckets2);
        return new LineBlocksDiffResult(buckets, buckets2);
    }

    private static void reportNullArgument(final int n) {
        final String format = String.format("Argument %s for @NotNull parameter must not be null", (n == 1) ? "1" : ((n == 2) ? "2" : "0"));
        throw new IllegalArgumentException(format);
    }
}
