/*
 * Turns a list of chunks from a coarse comparison into the list of typed change blocks. diff runs
 * the steps in a fixed order. First it can move chunk boundaries towards line breaks, then it
 * merges touching chunks and inserts bridging "different" blocks chosen by isWorthSplitting. It
 * then maps each chunk to token indices and splits it by token kind, absorbs whitespace-only
 * neighbours, and groups contiguous blocks that are slid back to line starts. The SequencePair
 * supplies texts, token hashes and index maps for all steps. Static helpers convert chunks to
 * character offsets, trim shared characters and record ranges into per-line buckets through a
 * forward-only LineTracker.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only the final tuning values and the static logger, so diff calls on one instance share no
 * mutable state.
 */
public abstract class AbstractDiffAlgorithm implements DiffAlgorithm {
  private static final Logger2 LOG = Log.getLogger("sc.filecompare");

  /**
   * When true, diff first re-optimizes chunk boundaries with longerChunks, LineBreakComparator and
   * startsLater combined in that order.
   */
  protected final boolean preferLineBreaks;

  /**
   * isWorthSplitting accepts a bridge only while the gap score on a side stays strictly below this
   * value.
   */
  private final int windowSize;
  /**
   * The matched length counted on a side must exceed this for a bridge to be accepted.
   */
  private final int threshold;
  /**
   * Zero turns addBridgingMatches off; otherwise it widens the window around the gap midpoint by
   * this many units on each side.
   */
  private final int passes;

  protected AbstractDiffAlgorithm(boolean preferLineBreaks, int windowSize, int threshold, int passes) {
    this.preferLineBreaks = preferLineBreaks;
    this.windowSize = windowSize;
    this.threshold = threshold;
    this.passes = passes;
  }

  @NotNull
  protected List diff(List linesAsChunks, SequencePair pair, @NotNull CancellationChecker canceller, boolean reducedText,
                      boolean tokenChangeTypes)
      throws DiffCancelledException {
    List chunks = linesAsChunks;

    if (preferLineBreaks) {
      ChunkPreference comparator = ChunkPreference.combine(ChunkPreference.longerChunks, new LineBreakComparator(pair));
      comparator = ChunkPreference.combine(comparator, ChunkPreference.startsLater);
      ChunkOptimizer optimizer = new ChunkOptimizer(pair.createFilteredComparator(), comparator, canceller);
      chunks = optimizer.optimize(chunks);
    }

    // Touching chunks are merged before bridging so that isWorthSplitting weighs whole neighbours
    // rather than fragments.
    chunks = ChunkOptimizer.mergeAdjacent(chunks);

    chunks = addBridgingMatches(chunks, pair.getLeftLength(), pair.getRightLength());

    // Inserted gap blocks abut their neighbours on both sides, so a second merge lets them combine
    // with those neighbours.
    chunks = ChunkOptimizer.mergeAdjacent(chunks);

    // From here on, chunks are in token coordinates instead of the units of linesAsChunks.
    chunks = expandMatchGaps(chunks, pair, reducedText, tokenChangeTypes);

    chunks = mergeAdjacentBlocks(chunks, pair);

    chunks = groupAdjacentBlocks(chunks, pair);

    return chunks;
  }

  // Inserts a "different" block between two chunks where the surrounding matches are too weak to keep them apart.
  private List addBridgingMatches(final List chunkItems, final int leftLength,
                                  final int rightLength) {
    if (passes == 0) {
      return chunkItems;
    }
    // chosen holds every chunk emitted so far, including inserted gap blocks, so later decisions
    // count earlier bridges as neighbours.
    List merged = new ArrayList(chunkItems.size() * 3 / 2);
    List chosen = new ArrayList();
    // remaining starts as the whole list and loses its head each iteration, so it always begins at
    // the current chunk.
    List remaining = new ArrayList(chunkItems);
    int toChoice = chunkItems.size();
    for (int i = 0; i < toChoice; i++) {
      Chunk chunk = (Chunk) chunkItems.get(i);
      if (i >= 1 && isWorthSplitting(chosen, remaining, leftLength, rightLength, windowSize, threshold, passes)) {
        Chunk prev = (Chunk) chunkItems.get(i - 1);
        // add bridging block
        int start1 = prev.getEnd1() + 1;
        int end1 = chunk.getStart1() - 1;
        int start2 = prev.getEnd2() + 1;
        int end2 = chunk.getStart2() - 1;
    
        @Nullable Chunk gap = makeGapBlock(start1, end1, start2, end2, leftLength, rightLength);
        if (gap != null) {
          merged.add(gap);
          chosen.add(gap);
        }
      }
      merged.add(chunk);
      chosen.add(chunk);
      // The current chunk leaves remaining only after it joins chosen, so the next test sees it as
      // a preceding chunk.
      remaining.removeFirst();
    }
    return merged;
  }

  @Nullable
  private static Chunk makeGapBlock(int start1, int end1, int start2, int end2, int leftLength, int rightLength) {
    if (start1 < 0 || start2 < 0) {
      return null;
    }
    if (end1 < start1 && end2 < start2) { // empty on both sides
      return null;
    }
    // An end at or past the sequence length would run beyond the text, so no block is made.
    if (end1 < leftLength && end2 < rightLength) {
      return new Chunk("different", start1, end1, start2, end2);
    } else {
      return null;
    }
  }

  /**
   * Keeps each chunk's text but replaces its index range with the character offsets returned by
   * getLineStart and getLineEnd.
   */
  protected static List convertToLineRanges(List chunkItems,
                                            TextSequence currentLeft, TextSequence currentRight) {
    List lineRanges = new ArrayList();

    for (Iterator it = chunkItems.iterator(); it.hasNext(); ) {
      Chunk chunk = (Chunk) it.next();
      int start1 = chunk.getStart1();
      int end1 = chunk.getEnd1();
      int start2 = chunk.getStart2();
      int end2 = chunk.getEnd2();
      int sl1 = currentLeft.getLineStart(start1);
      // An empty side stays empty as sl1..sl1 - 1, anchored at the offset of its start index.
      int el1 = (end1 >= start1) ? currentLeft.getLineEnd(end1) - 1 : sl1 - 1;
      int sl2 = currentRight.getLineStart(start2);
      int el2 = (end2 >= start2) ? currentRight.getLineEnd(end2) - 1 : sl2 - 1;
    
      lineRanges.add(new Chunk(chunk.getText(), sl1, el1, sl2, el2));
    }

    return lineRanges;
  }

  /**
   * Trim common prefix and suffix of each chunk item.
   */
  protected static List trimCommonAffixes(List chunkItems,
                                          TextSequence currentLeft, TextSequence currentRight) {
    List trimmedChunks = new ArrayList();

    for (Iterator it = chunkItems.iterator(); it.hasNext(); ) {
      Chunk chunk = (Chunk) it.next();
      int start1 = chunk.getStart1();
      int end1 = chunk.getEnd1();
      int start2 = chunk.getStart2();
      int end2 = chunk.getEnd2();
      String text1 = currentLeft.getText();
      String text2 = currentRight.getText();

      // Trims the shared suffix first and then the shared prefix, in both cases moving each side
      // by the same amount per step.
      matching:
      while (start1 <= end1 && start2 <= end2) {
        // A high surrogate just before end1 makes end1 the low half of a pair. The pair is dropped
        // only if the right side ends in a pair with the same code point; otherwise trimming
        // stops.
        if (end1 >= start1 + 1 && StringUtils.isHighSurrogateAt(text1, end1 - 1)) {
          if (end2 >= start2 + 1 && StringUtils.isHighSurrogateAt(text2, end2 - 1)) {
            if (text1.codePointAt(end1 - 1) == text2.codePointAt(end2 - 1)) {
              end1 -= 2;
              end2 -= 2;
              continue;
            }
          }
          break matching;
        }
        else {
          char c1 = text1.charAt(end1);
          char c2 = text2.charAt(end2);
          // Line-break characters are never trimmed, so a chunk keeps its newlines even when both
          // sides share them.
          if (c1 == c2 && !LineEndings.isNewlineChar(c1)) {
            end1--;
            end2--;
            continue;
          }
          else {
            break matching;
          }
        }
      }

      matching:
      while (start1 <= end1 && start2 <= end2) {
        // The prefix pass mirrors the suffix pass and starts at start1, checking for a high
        // surrogate there.
        if (start1 <= end1 - 1 && StringUtils.isHighSurrogateAt(text1, start1)) {
          if (start2 <= end2 - 1 && StringUtils.isHighSurrogateAt(text2, start2)) {
            if (text1.codePointAt(start1) == text2.codePointAt(start2)) {
              start1 += 2;
              start2 += 2;
              continue;
            }
          }
          break matching;
        }
        else {
          char c1 = text1.charAt(start1);
          char c2 = text2.charAt(start2);
          if (c1 == c2 && !LineEndings.isNewlineChar(c1)) {
            start1++;
            start2++;
            continue;
          }
          else {
            break matching;
          }
        }
      }

      // Example: a chunk 0..4 over "abXcd" and "abYcd" loses "cd" and then "ab", which leaves 2..2
      // on both sides.
      if (start1 == chunk.getStart1() && end1 == chunk.getEnd1() &&
          start2 == chunk.getStart2() && end2 == chunk.getEnd2()) {
        // no changes
      }
      else if (end1 < start1 && end2 < start2) {
        continue; // blank chunk
      }
      else {
        chunk = new Chunk(chunk.getText(), start1, end1, start2, end2);
      }

      trimmedChunks.add(chunk);
    }

    return trimmedChunks;
  }

  /**
   * Break up chunk by token kind boundaries (normal, whitespace, eol).
   *
   * If the resulting "different" pieces of normal tokens do not occur equally often on both sides
   * then back out and return the single original chunk.
   */
  private static List splitByTokenKind(final Chunk chunk, SequencePair pair, boolean reducedText) {
    int lk1 = chunk.getStart1();
    int rk1 = chunk.getEnd1();
    int lk2 = chunk.getStart2();
    int rk2 = chunk.getEnd2();
    final TextSequence textSeq1 = pair.getLeft();
    final TextSequence textSeq2 = pair.getRight();
    
    int upcountDifferent1 = 0;
    int upcountDifferent2 = 0;
    
    List list = new ArrayList();
    for (int i1 = lk1, i2 = lk2; i1 <= rk1 || i2 <= rk2; /* */) {
      // Once a side is exhausted its kind is read from the other side, so the walk continues on
      // the remaining side alone.
      TokenKind leftKind = (i1 <= rk1) ? kindAt(textSeq1, i1) : kindAt(textSeq2, i2);
      TokenKind rightKind = (i2 <= rk2) ? kindAt(textSeq2, i2) : kindAt(textSeq1, i1);
      // A non-normal left kind wins; otherwise the right kind is used. Whitespace or eol runs on
      // either side are therefore split out before normal text.
      TokenKind kind = leftKind == TokenKind.normal ? rightKind : leftKind;
      // Each side skips its own run of that kind, and a side without such a run gets i - 1, an
      // empty range.
      int ii1 = countTokensOfKind(i1, rk1, textSeq1, kind);
      int ii2 = countTokensOfKind(i2, rk2, textSeq2, kind);
      Assertions.assertTrue(ii1 >= i1 || ii2 >= i2);

      if (kind == TokenKind.whitespace) {
        // Whitespace runs lose tokens with equal hashes at both ends and may add nothing.
        addWhitespaceRun(i1, ii1, i2, ii2, pair, list);
      }
      else {
        Chunk subChunk = new Chunk("different", i1, ii1, i2, ii2);
        list.add(subChunk);
        
        // Only normal pieces are tallied, once for each side that has at least one token in the
        // piece.
        if (kind == TokenKind.normal) {
          upcountDifferent1 += subChunk.getLength1() >= 1 ? 1 : 0;
          upcountDifferent2 += subChunk.getLength2() >= 1 ? 1 : 0;
        }
      }
    
      // The walk steps past the run, clamped at rk + 1 so that an exhausted side stays exhausted.
      i1 = Math.min(ii1 + 1, rk1 + 1);
      i2 = Math.min(ii2 + 1, rk2 + 1);
    }

    Assertions.assertTrue(list.size() >= 1);

    Chunk chunk1 = (Chunk) list.getFirst();
    Chunk chunk2 = (Chunk) list.getLast();
    if (reducedText) {
      Assertions.assertTrue(chunk1.getStart1() == lk1 && chunk1.getStart2() == lk2);
      Assertions.assertTrue(chunk2.getEnd1() == rk1 && chunk2.getEnd2() == rk2);
    }
    Assertions.assertTrue(chunk2.getEnd1() >= chunk2.getStart1() - 1 && chunk2.getEnd2() >= chunk2.getStart2() - 1);

    // For example, two nonempty normal pieces on the left against one on the right do not pair up,
    // so the split is discarded.
    if (upcountDifferent1 != upcountDifferent2) {
      return Collections.singletonList(chunk);
    }

    return list;
  }

  // Returns the last index of the run of tokens of the given kind starting at start, or start - 1 if there is none.
  private static int countTokensOfKind(int start, int end, TextSequence seq, final TokenKind kind) {
    // The counter starts at start - 1, so a first token of another kind yields an empty run.
    final IntCounter counter = new IntCounter(start - 1);
    seq.getSequence().forEachToken(start, end + 1, (text, index, start1, end1) -> {
      // Records each matching index and returns false at the first token of a different kind.
      if (classifyRange(text, start1, end1) == kind) {
        counter.setValue(index);
        return true;
      }
      else {
        return false;
      }
    });

    return counter.getValue();
  }

  private static TokenKind kindAt(TextSequence text, int index) {
    return classifyRange(text.getText(), text.getLineStart(index), text.getLineEnd(index));
  }

  private static TokenKind classifyRange(String text, int startIndex, int exclusiveEndIndex) {
    // Whitespace is tested before eol, so a range that both tests accept counts as whitespace.
    if (SkipWhitespaceFilter.isBlank(text, startIndex, exclusiveEndIndex)) {
      return TokenKind.whitespace;
    }
    else if (LineEndings.isBlankRange(text, startIndex, exclusiveEndIndex)) {
      return TokenKind.eol;
    }
    else {
      return TokenKind.normal;
    }
  }

  protected static boolean isWhitespaceAt(TextSequence text, int index) {
    int startIndex = text.getLineStart(index);
    int exclusiveEndIndex = text.getLineEnd(index);
    return SkipWhitespaceFilter.isBlank(text.getText(), startIndex, exclusiveEndIndex);
  }

  // Walks the matched lines between two chunks, adding whitespace runs and differing line breaks.
  private static void addAlignedRanges(int lineStart1, int start1, int end1,
                                       int lineStart2, int start2, int end2,
                                       SequencePair lineNumberToTokenIndices, boolean reducedText, List list) {
    // Between two chunks both sides must span the same number of units, because they are walked
    // pairwise.
    Assertions.assertTrue(end1 - start1 == end2 - start2);
    int i1 = start1;
    int i2 = start2;
    // The loop runs count + 1 times. The last step only maps the end unit, which is the next
    // chunk's first unit or the length, and closes the final whitespace run without a canonical
    // check.
    for (int n = 0; n <= end1 - start1; n++) {
      int pokedStart1 = lineNumberToTokenIndices.getLeftIndex(i1);
      int pokedStart2 = lineNumberToTokenIndices.getRightIndex(i2);
      // The caller passes its tokenChangeTypes flag here; when that flag is false, no whitespace
      // chunks come from the gaps.
      if (reducedText) {
        addWhitespaceRun(lineStart1, pokedStart1 - 1, lineStart2, pokedStart2 - 1, lineNumberToTokenIndices, list);
      }
      if (n < end1 - start1) {
        // The tokens at pokedStart on each side are compared by hash, and only a differing pair is
        // recorded as a one-token canonical chunk.
        addCanonicalIfDifferent(pokedStart1, pokedStart2, lineNumberToTokenIndices, list);
      }
      lineStart1 = pokedStart1 + 1;
      lineStart2 = pokedStart2 + 1;
      i1++;
      i2++;
    }
  }

  private static void addCanonicalIfDifferent(int start1, int start2, SequencePair lineNumberToTokenIndices, List list) {
    if (lineNumberToTokenIndices.getLeftHash(start1) == lineNumberToTokenIndices.getRightHash(start2)) {
      return;
    }
    Chunk chunk = new Chunk("canonical", start1, start1, start2, start2);
    list.add(chunk);
  }
  
  private static void addWhitespaceRun(int start1, int end1, int start2, int end2, SequencePair lineNumberToTokenIndices, List list) {
    // Equal-hash tokens are trimmed from both ends. Left hashes A,B,C against right A,D,C over
    // 0..2 trim to 1..1. Trimming stops once either side runs out, so the longer side keeps its
    // rest.
    while (start1 <= end1 && start2 <= end2 &&
        lineNumberToTokenIndices.getLeftHash(start1) == lineNumberToTokenIndices.getRightHash(start2)) {
      start1++;
      start2++;
    }
    while (start1 <= end1 && start2 <= end2 &&
        lineNumberToTokenIndices.getLeftHash(end1) == lineNumberToTokenIndices.getRightHash(end2)) {
      end1--;
      end2--;
    }
    if (start1 > end1 && start2 > end2) {
      return;
    }
    Chunk chunk = new Chunk("whitespace", start1, end1, start2, end2);
    list.add(chunk);
  }
  
  /**
   * Maps line chunks to token ranges, splits them by token kind and adds the ranges found between them.
   */
  private static List expandMatchGaps(List chunkItems, SequencePair lineNumberToTokenIndices, boolean reducedText,
                                      boolean tokenChangeTypes) {
    List expandedList = new ArrayList();

    // The expandStart values are the first token after the previous chunk and the startLine values
    // the first unit after it. All four start at 0 for the leading gap.
    int expandStart1 = 0;
    int expandStart2 = 0;
    int startLine1 = 0;
    int startLine2 = 0;
    for (Iterator it = chunkItems.iterator(); it.hasNext(); ) {
      Chunk chunk = (Chunk) it.next();
      int start1 = chunk.getStart1();
      int start2 = chunk.getStart2();
      int expandEnd1 = lineNumberToTokenIndices.getLeftIndex(start1);
      int expandEnd2 = lineNumberToTokenIndices.getRightIndex(start2);

      addAlignedRanges(expandStart1, startLine1, start1, expandStart2, startLine2, start2, lineNumberToTokenIndices, tokenChangeTypes, expandedList);

      int end1 = chunk.getEnd1();
      int end2 = chunk.getEnd2();
      // An empty side maps to an empty token range that ends just before its start token.
      int tokenEnd1 = start1 <= end1 ? lineNumberToTokenIndices.getLeftIndex(end1) : expandEnd1 - 1;
      int tokenEnd2 = start2 <= end2 ? lineNumberToTokenIndices.getRightIndex(end2) : expandEnd2 - 1;
      List split = splitByTokenKind(
          new Chunk(chunk.getText(), expandEnd1, tokenEnd1, expandEnd2, tokenEnd2), lineNumberToTokenIndices, reducedText);
      expandedList.addAll(split);
      expandStart1 = tokenEnd1 + 1;
      expandStart2 = tokenEnd2 + 1;
      startLine1 = end1 + 1;
      startLine2 = end2 + 1;
    }

    // Handles the trailing gap up to the sequence lengths. With no chunks at all, this single call
    // covers everything from 0.
    addAlignedRanges(expandStart1, startLine1, lineNumberToTokenIndices.getLeftLength(),
        expandStart2, startLine2, lineNumberToTokenIndices.getRightLength(), lineNumberToTokenIndices, tokenChangeTypes, expandedList);

    return expandedList;
  }

  /**
   * A whitespace-only chunk that directly follows the last output chunk on both sides is absorbed
   * into it under the earlier chunk's text. The first chunk is never absorbed.
   */
  private static List mergeAdjacentBlocks(List chunkItems, SequencePair lineNumberToTokenIndices) {
    List newList = new ArrayList();
    for (Iterator it = chunkItems.iterator(); it.hasNext(); ) {
      Chunk chunk = (Chunk) it.next();
      int start1 = chunk.getStart1();
      int start2 = chunk.getStart2();
      if (newList.size() > 0 && isWhitespaceOnly(chunk, lineNumberToTokenIndices)) {
        Chunk lastChunk = (Chunk) newList.getLast();
        if (lastChunk.getEnd1() + 1 == start1 && lastChunk.getEnd2() + 1 == start2) {
          newList.removeLast();
          newList.add(new Chunk(lastChunk.getText(),
              lastChunk.getStart1(), chunk.getEnd1(),
              lastChunk.getStart2(), chunk.getEnd2()));
        }
        else {
          newList.add(chunk);
        }
      }
      else {
        newList.add(chunk);
      }
    }
    return newList;
  }

  /**
   * An empty side passes trivially, so a chunk empty on both sides counts as whitespace-only.
   */
  private static boolean isWhitespaceOnly(Chunk chunk, SequencePair lineNumberToTokenIndices) {
    TextSequence text1 = lineNumberToTokenIndices.getLeft();
    for (int i = chunk.getStart1(); i <= chunk.getEnd1(); i++) {
      if (!isWhitespaceAt(text1, i)) {
        return false;
      }
    }

    TextSequence text2 = lineNumberToTokenIndices.getRight();
    for (int i = chunk.getStart2(); i <= chunk.getEnd2(); i++) {
      if (!isWhitespaceAt(text2, i)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Collects runs of chunks contiguous on both sides. sqashed spans the run under its first
   * chunk's text, and buffer keeps the separate pieces.
   */
  private static List groupAdjacentBlocks(List chunkItems, SequencePair lineNumberToTokenIndices) {
    ArrayList newList = new ArrayList();
    List buffer = new ArrayList();
    Chunk sqashed = null;
    for (Iterator it = chunkItems.iterator(); it.hasNext(); ) {
      Chunk chunk = (Chunk) it.next();
      // sqashed is null exactly when buffer is empty.
      Assertions.assertTrue(buffer.isEmpty() == (sqashed == null));
      int start1 = chunk.getStart1();
      int start2 = chunk.getStart2();
      if (sqashed == null) {
        buffer.add(chunk);
        sqashed = chunk;
      }
      else if (sqashed.getEnd1() + 1 == start1 && sqashed.getEnd2() + 1 == start2) {
        buffer.add(chunk);
        sqashed = new Chunk(sqashed.getText(),
            sqashed.getStart1(), chunk.getEnd1(),
            sqashed.getStart2(), chunk.getEnd2());
      }
      else {
        // flushGroup copies buffer into newList before buffer is cleared here.
        flushGroup(sqashed, buffer, newList, lineNumberToTokenIndices);
        sqashed = chunk;
        buffer.clear();
        buffer.add(chunk);
      }
    }
    // With empty input, sqashed is null and buffer is empty, so nothing is added.
    flushGroup(sqashed, buffer, newList, lineNumberToTokenIndices);
    return newList;
  }

  private static void flushGroup(@Nullable Chunk sqashed, List buffer, List newList, SequencePair lineNumberToTokenIndices) {
    if (sqashed == null) {
      newList.addAll(buffer);
      return;
    }
    // The last output chunk bounds how far the group may slide back; even a single-chunk group is
    // tried.
    Chunk aligned = alignWithPrevious(sqashed, newList.size() > 0 ? (Chunk) newList.getLast() : null, lineNumberToTokenIndices);
    // keep the original pieces if the merged block cannot be aligned to line starts
    if (aligned != null) {
      newList.add(aligned);
    }
    else {
      newList.addAll(buffer);
    }
  }

  @Nullable
  private static Chunk alignWithPrevious(Chunk replace, @Nullable Chunk prev, SequencePair lineNumberToTokenIndices) {
    final EditQuery raw = lineNumberToTokenIndices.createRawComparator();
    final TextSequence textSeqLeft = lineNumberToTokenIndices.getLeft();
    final TextSequence textSeqRight = lineNumberToTokenIndices.getRight();

    // Without a previous chunk, -2 makes prevEnd + 1 equal to -1, which no start reaches, so only
    // column 0 or the range check stops the slide.
    int prevEnd1 = prev != null ? prev.getEnd1() : -2;
    int prevEnd2 = prev != null ? prev.getEnd2() : -2;
    int start1 = replace.getStart1();
    int start2 = replace.getStart2();
    int end1 = replace.getEnd1();
    int end2 = replace.getEnd2();

    // Slide each side backwards towards the start of its line, as long as it does not run into the
    // previous chunk and the shifted range still compares equal.
    while (true) {
      int prevColumn = columnOf(start1, textSeqLeft);
      // The slide stops at a line start, before touching prev, or when a nonempty range fails
      // raw.isDeletion(start1 - 1, end1). An empty side slides without that check.
      if (prevColumn == 0 || start1 <= prevEnd1 + 1 || start1 <= end1 && !raw.isDeletion(start1 - 1, end1)) {
        break;
      }
      start1--;
      end1--;
    }
    while (true) {
      int nodes = columnOf(start2, textSeqRight);
      // Same rule for the right side, using raw.isChange instead.
      if (nodes == 0 || start2 <= prevEnd2 + 1 || start2 <= end2 && !raw.isChange(start2 - 1, end2)) {
        break;
      }
      start2--;
      end2--;
    }

    int column1 = columnOf(start1, textSeqLeft);
    int column2 = columnOf(start2, textSeqRight);
    // only accept the block if both sides now start at a line start
    if (column1 <= 0 && column2 <= 0) {
      return new Chunk(replace.getText(), start1, end1, start2, end2);
    } else {
      return null;
    }
  }
  
  /**
   * Counts characters from the offset given by getLineStart(index) back to the preceding '\r',
   * '\n' or the text start. In "ab\ncd", offset 4 gives 1.
   */
  protected static int columnOf(int index, TextSequence text) {
    String str = text.getText();
    int start = text.getLineStart(index);
    int result = 0;
    while (start > 0 && str.charAt(start - 1) != '\r' && str.charAt(start - 1) != '\n') {
      start--;
      result++;
    }
    return result;
  }

  /**
   * Returns false whenever reducedText is false, without scanning.
   */
  protected static boolean hasEolBetweenIf(int firstIndex, int secondIndexLarger, boolean reducedText, TextSequence text) {
    if (reducedText) {
      return hasEolBetween(firstIndex, secondIndexLarger, text);
    }
    else {
      return false;
    }
  }

  /**
   * Scans the characters in [firstIndex, secondIndexLarger); a reversed range gives false.
   */
  private static boolean hasEolBetween(int firstIndex, int secondIndexLarger, TextSequence text) {
    if (firstIndex > secondIndexLarger) {
      return false;
    }
    String chars = text.getText();
    for (int i = firstIndex; i < secondIndexLarger; i++) {
      if (LineEndings.isNewlineChar(chars.charAt(i))) {
        return true;
      }
    }
    return false;
  }

  private static boolean isWorthSplitting(List prevChunks, List nextChunks, 
                                          int maxIndex, int maxIndex2, int windowSize, int threshold, int passes) {
    int scoreMatchLeft = 0;
    int scoreMatchRight = 0;
    int scoreGapLeft = 0;
    int scoreGapRight = 0;
    // This is the sum of the first unit after the previous chunk and the last unit before the next
    // one. For example, a previous chunk ending at 9 and a next one starting at 20 give 29; with
    // passes 2 the window is 12..17.
    int unionWindowStart = (prevChunks.size() > 0 ? ((Chunk) prevChunks.getLast()).getEnd1() + 1 : 0)
             + (nextChunks.size() > 0 ? ((Chunk) nextChunks.getFirst()).getStart1() - 1 : maxIndex - 1);
    int unionWindowStart2 = (prevChunks.size() > 0 ? ((Chunk) prevChunks.getLast()).getEnd2() + 1 : 0)
             + (nextChunks.size() > 0 ? ((Chunk) nextChunks.getFirst()).getStart2() - 1 : maxIndex2 - 1);
    int windowStart1 = unionWindowStart / 2 - passes;
    // An odd sum rounds the end up, so the window covers both middle units.
    int windowEnd1 = (unionWindowStart % 2 == 0 ? unionWindowStart / 2 : unionWindowStart / 2 + 1) + passes;
    int windowStart2 = unionWindowStart2 / 2 - passes;
    int windowEnd2 = (unionWindowStart2 % 2 == 0 ? unionWindowStart2 / 2 : unionWindowStart2 / 2 + 1) + passes;

    // work backward through preceding chunks, tallying up match weight preceding middle of blended chunk
    for (int i = prevChunks.size() - 1; i >= 0 ; i--) {
      Chunk chunk = (Chunk) prevChunks.get(i);

      if (i < prevChunks.size() - 1) {
        Chunk nextChunk = (Chunk) prevChunks.get(i + 1);
        // Adds the gap between this chunk and the one after it, clipped at the window start.
        scoreGapLeft += nextChunk.getStart1() - Math.max(chunk.getEnd1() + 1, windowStart1);
        scoreGapRight += nextChunk.getStart2() - Math.max(chunk.getEnd2() + 1, windowStart2);
      }

      // Walks back from the nearest chunk; a chunk that ends before the window on either side
      // stops the walk and adds no match.
      if (chunk.getEnd1() < windowStart1 || chunk.getEnd2() < windowStart2) {
        break;
      }
      scoreMatchLeft += chunk.getLength1();
      scoreMatchRight += chunk.getLength2();
      // The walk continues only while the chunk starts after the window start on both sides.
      if (chunk.getStart1() > windowStart1 && chunk.getStart2() > windowStart2) {
        continue;
      }
      break;
    }

    // The gap directly between the last previous chunk and the first next chunk is added next,
    // with special cases at either end of the text.
    if (prevChunks.isEmpty()) {
      if (nextChunks.isEmpty()) {
        // With no chunks at all, the whole length counts as gap.
        scoreGapLeft = scoreGapLeft + maxIndex;
        scoreGapRight = scoreGapRight + maxIndex2;
      }
      else {
        Chunk nextChunk = (Chunk) nextChunks.getFirst();
        if (nextChunk.getLength1() <= 0 || nextChunk.getLength2() <= 0) {
          // one side of the next chunk is empty: no gap counted
        }
        else {
          // The gap from the text start equals the next chunk's start index.
          scoreGapLeft += nextChunk.getStart1() - 1 + 0 + 1;
          scoreGapRight += nextChunk.getStart2() - 1 + 0 + 1;
        }
      }
    }
    else if (nextChunks.isEmpty()) {
      Chunk prevChunk = (Chunk) prevChunks.getLast();
      if (prevChunk.getLength1() <= 0 || prevChunk.getLength2() <= 0) {
        // one side of the previous chunk is empty: no gap counted
      }
      else {
        // The gap runs from just after the previous chunk to the length.
        scoreGapLeft += maxIndex - prevChunk.getEnd1() - 1;
        scoreGapRight += maxIndex2 - prevChunk.getEnd2() - 1;
      }
    }
    else {
      Chunk prevChunk = (Chunk) prevChunks.getLast();
      Chunk nextChunk = (Chunk) nextChunks.getFirst();
      scoreGapLeft += nextChunk.getStart1() - 1 - prevChunk.getEnd1() - 1 + 1;
      scoreGapRight += nextChunk.getStart2() - 1 - prevChunk.getEnd2() - 1 + 1;
    }

    // work forward through following chunks up to the end of the window
    for (int i = 0; i < nextChunks.size(); i++) {
      Chunk chunk = (Chunk) nextChunks.get(i);

      if (i > 0) {
        Chunk previousChunk = (Chunk) nextChunks.get(i - 1);
        // Adds the gap before this chunk, clipped at the window end.
        scoreGapLeft += Math.min(chunk.getStart1() - 1, windowEnd1) - previousChunk.getEnd1();
        scoreGapRight += Math.min(chunk.getStart2() - 1, windowEnd2) - previousChunk.getEnd2();
      }

      if (chunk.getStart1() > windowEnd1 || chunk.getStart2() > windowEnd2) {
        break;
      }
      scoreMatchLeft += chunk.getLength1();
      scoreMatchRight += chunk.getLength2();
      if (chunk.getEnd1() < windowEnd1 && chunk.getEnd2() < windowEnd2) {
        continue;
      }
      break;
    }

    Assertions.assertTrue(scoreGapLeft >= 0 && scoreGapRight >= 0);
    // No gap on either side means there is nothing to bridge.
    if (scoreGapLeft   == 0 && scoreGapRight   == 0) {
      return false;
    }
    // True when on either side the gap stays below windowSize while the matched length in the
    // window exceeds threshold.
    return (scoreGapLeft < windowSize && scoreMatchLeft > threshold) ||
           (scoreGapRight < windowSize && scoreMatchRight > threshold);
  }

  /**
   * Files segments into lane2LaneSegmentListHolder by line number. The tracker only moves forward,
   * so calls that share a tracker must use nondecreasing indices.
   */
  protected static Lane recordRange(List[] lane2LaneSegmentListHolder, int startIndex, int endIndex, boolean leftSide,
                                    LineTracker lineFromIndexTracker) {
    Lane lane = new Lane();
    // A zero-length range produces one zero-width segment at its position.
    if (startIndex >= endIndex) {
      // zero-length range
      lineFromIndexTracker.advanceTo(startIndex);
      int line = lineFromIndexTracker.lineNumber;
      int col = lineFromIndexTracker.columnNumber;

      // At the very end of the text right after a line break, attach to the end of the previous line.
      if (lineFromIndexTracker.columnNumber == 0 && line > 0 && 
          lineFromIndexTracker.atEnd &&
          (!lineFromIndexTracker.atLineStart ||
           line == lane2LaneSegmentListHolder.length)) {
        line--;
        col = lineFromIndexTracker.lineStart;
      }

      LaneSegment segment = lane.addSegment(col, col, line, leftSide);
      lane2LaneSegmentListHolder[line].add(segment);
      return lane;
    }
    int firstLine = -1;
    int start = -1;
    int end = -1;
    // Consecutive indices on one line form one segment [start, end + 1), and a line change closes
    // the open segment.
    for (int i = startIndex; i < endIndex; i++) {
      lineFromIndexTracker.advanceTo(i);
      int line = lineFromIndexTracker.lineNumber;
      int col = lineFromIndexTracker.columnNumber;
      if (firstLine == -1) {
        firstLine = line;
        start = col;
        end = col;
      }
      if (firstLine != -1 && firstLine != line) {
        LaneSegment segment = lane.addSegment(start, end + 1, firstLine, leftSide);
        lane2LaneSegmentListHolder[firstLine].add(segment);
        firstLine = line;
        start = col;
      }
      end = col;
    }
    // Closes the segment that is still open after the loop.
    if (firstLine != -1) {
      LaneSegment segment = lane.addSegment(start, end + 1, firstLine, leftSide);
      lane2LaneSegmentListHolder[firstLine].add(segment);
    }
    return lane;
  }

  @NotNull
  protected static List[] createBuckets(int indexBound) {
    ArrayList[] list = new ArrayList[indexBound];
    for (int i = 0; i < list.length; i++) {
      list[i] = new ArrayList();
    }
    return list;
  }

  /**
   * Asserts that each segment's getLane() equals the index of the bucket holding it.
   */
  protected static void verifyBuckets(List[] list) {
    for (int i = 0; i < list.length; i++) {
      for (Iterator it = list[i].iterator(); it.hasNext(); ) {
        LaneSegment segment = (LaneSegment) it.next();
        Assertions.assertTrue(segment.getLane() == i);
      }
    }
  }
}
