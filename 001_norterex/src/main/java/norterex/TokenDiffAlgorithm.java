package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inner-line diff over the words that a WordFinder finds in each line, rather than over syntax
 * tokens. Each line's separator is one token of its own, and whitespace is skipped as the
 * whitespace mode says.
 */
public final class TokenDiffAlgorithm extends AbstractDiffAlgorithm {
    private final WordFinder wordFinder;
    private final WhitespaceMode whitespaceMode;
    private final boolean shift;
    private final boolean trim;
    private final boolean eolsRelevant;
    private final double thresholdChange;
    private final int thresholdMinLines;
    private final int thresholdSmallIdenticalEqual;
    private final int thresholdSmallIdenticalDifferent;
    private final int smallIdenticalNeighbourhoodSize;

    public TokenDiffAlgorithm(@NotNull final WordFinder wordFinder, @NotNull final WhitespaceMode whitespaceMode, final boolean shift, final boolean trim, final boolean eolsRelevant, final double thresholdChange, final int thresholdMinLines, final int thresholdSmallIdenticalEqual, final int thresholdSmallIdenticalDifferent, final int smallIdenticalNeighbourhoodSize) {
        super(shift, thresholdSmallIdenticalEqual, thresholdSmallIdenticalDifferent, smallIdenticalNeighbourhoodSize);
        this.wordFinder = wordFinder;
        this.whitespaceMode = whitespaceMode;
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
        // If either side has too many words, there is no result.
        final WordSegments segments = this.findWords(tokenizedLines.lines);
        final WordSegments segments2 = this.findWords(tokenizedLines2.lines);
        if (segments == null || segments2 == null) {
            return null;
        }
        final WhitespaceSkipper whitespaceSkipper = (text, index, start, end, wordSegments) -> {
            if (this.whitespaceMode == WhitespaceMode.none || !SkipWhitespaceFilter.isBlank(text, start, end)) {
                return false;
            }
            if (this.whitespaceMode == WhitespaceMode.all) {
                return true;
            }
            // leading_and_trailing: only blanks at the start or the end of a line are skipped.
            final boolean atLineStart = start == 0 || LineEndings.isNewlineChar(text.charAt(start - 1));
            final boolean atLineEnd = end == text.length() || LineEndings.isNewlineChar(text.charAt(end));
            return atLineStart || atLineEnd;
        };
        final boolean ignoreWhitespace = this.whitespaceMode != WhitespaceMode.none;
        final SequencePair sequencePair = new SequencePair(segments, segments2, whitespaceSkipper);
        final HashedInput filteredSequence = sequencePair.createFilteredSequence();
        final IdentityLineSource shiftCorrelatingSequenceComparator = new IdentityLineSource(filteredSequence);
        final FirstLineFilter skippingLimit = new FirstLineFilter(true);
        // DiffEffortChecker does not use its algorithm parameter.
        final CancelCheck cancellationChecker2 = new DiffEffortChecker(null, cancellationChecker);
        List diff;
        try {
            diff = SequenceDiff.diff(filteredSequence, shiftCorrelatingSequenceComparator, skippingLimit, cancellationChecker2);
        } catch (final DiffCancelledException cancelledException3) {
            cancellationChecker.checkCancelled();
            return null;
        }
        List listToChunks = convertToLineRanges(this.diff(diff, sequencePair, cancellationChecker, ignoreWhitespace, !ignoreWhitespace), sequencePair.getLeft(), sequencePair.getRight());
        if (this.trim) {
            listToChunks = trimCommonAffixes(listToChunks, sequencePair.getLeft(), sequencePair.getRight());
        }
        List mergeAdjacent = ChunkOptimizer.mergeAdjacent(listToChunks);
        if (this.trim) {
            mergeAdjacent = trimCommonAffixes(mergeAdjacent, sequencePair.getLeft(), sequencePair.getRight());
        }
        final TextSequence left = sequencePair.getLeft();
        final TextSequence right = sequencePair.getRight();
        final List[] buckets = createBuckets(tokenizedLines.getLineCount());
        final List[] buckets2 = createBuckets(tokenizedLines2.getLineCount());
        Chunk previousChunk = null;
        final LineTracker leftTracker = new LineTracker(left.getText());
        final LineTracker rightTracker = new LineTracker(right.getText());
        for (final Chunk chunk : (List<Chunk>) mergeAdjacent) {
            // chunks must be strictly ordered; report the settings if they are not
            if (previousChunk != null && chunk.getStart1() <= previousChunk.getStart1() && (chunk.getStart1() != previousChunk.getStart1() || previousChunk.getLength1() != 0 || (chunk.getLength2() <= 0 && previousChunk.getLength2() <= 0))) {
                final String string = "wordFinder=" + this.wordFinder + ";whitespaceMode=" + this.whitespaceMode + ";shift=" + this.shift + ";trim=" + this.trim + ";eolsRelevant=" + this.eolsRelevant + ";thresholdChange=" + this.thresholdChange + ";thresholdMinLines=" + this.thresholdMinLines + ";thresholdSmallIdenticalEqual=" + this.thresholdSmallIdenticalEqual + ";thresholdSmallIdenticalDifferent=" + this.thresholdSmallIdenticalDifferent + ";smallIdenticalNeighbourhoodSize=" + this.smallIdenticalNeighbourhoodSize + ";";
                throw new LocalizedException("lastBlock3;" + string, "LEFT\n" + tokenizedLines.lines + "\nRIGHT\n" + tokenizedLines2.lines + "\n" + string);
            }
            previousChunk = chunk;
            // Chunk ends are inclusive; adding 1 gives exclusive bounds.
            final int start1 = chunk.getStart1();
            final int end1 = chunk.getEnd1() + 1;
            final int start2 = chunk.getStart2();
            final int end2 = chunk.getEnd2() + 1;
            final Lane leftLane = recordRange(buckets, start1, end1, hasEolBetweenIf(start1, end1, this.eolsRelevant, left), leftTracker);
            final Lane rightLane = recordRange(buckets2, start2, end2, hasEolBetweenIf(start2, end2, this.eolsRelevant, right), rightTracker);
            leftLane.linkTo(rightLane);
        }
        verifyBuckets(buckets);
        verifyBuckets(buckets2);
        return new LineBlocksDiffResult(buckets, buckets2);
    }

    /**
     * Splits every line into the words of the word finder plus one token for its line separator,
     * so the segments cover the whole text without gaps. Returns null when the words of all lines
     * together exceed TokenizedLines.maxTokens.
     */
    @Nullable
    private WordSegments findWords(@NotNull final TextLines lines) {
        final StringBuilder text = new StringBuilder();
        final IntList starts = new IntList();
        final IntList ends = new IntList();
        int remaining = TokenizedLines.maxTokens;
        for (int i = 0; i < lines.size(); i++) {
            final String line = lines.getLine(i);
            final int lineStart = text.length();
            final int contentLength = LineEndings.lengthWithoutTrailingNewlines(line);
            final WordSegments words = this.wordFinder.find(line.substring(0, contentLength), remaining);
            if (words == null) {
                return null;
            }
            for (int w = 0; w < words.getCount(); w++) {
                final int wordStart = words.getStart(w);
                final int wordEnd = w < words.getCount() - 1 ? words.getStart(w + 1) : contentLength;
                starts.add(lineStart + wordStart);
                ends.add(lineStart + wordEnd);
            }
            remaining -= words.getCount();
            if (contentLength < line.length()) {
                if (remaining < 1) {
                    return null;
                }
                starts.add(lineStart + contentLength);
                ends.add(lineStart + line.length());
                remaining--;
            }
            text.append(line);
        }
        return new WordSegments(text.toString(), starts.toArray(), ends.toArray());
    }
}
