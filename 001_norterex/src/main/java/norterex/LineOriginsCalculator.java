/*
 * Finds which block of an older text most likely holds a given line of the current text, and
 * returns the matching regions as MatchBlock rows. layoutRows picks a window of non-blank context
 * lines around the target line and tokenizes both texts. collectAlignments aligns that window
 * against all old tokens, widens each hunk with extendStart and extendEnd, and keeps only the
 * hunks that touch the target line. layoutRows then re-scores each kept chunk, turns token
 * positions into line positions and keeps only blocks that no other block contains. A static list
 * of trace ranges, parsed once from a system property, decides which calls also log their
 * matchings in detail.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineOriginsCalculator implements RowLayout
{
  /**
   * Taken from a system property (50 when unset); it is the block size given to EditAligner.align
   * when a hunk is extended.
   */
  public static final int MAX_SIMILARITY_BLOCK_SIZE =
    SystemProperties.getInt("origins.maximumSimilarityBlockSize", 1, Integer.MAX_VALUE, 50);
  /**
   * The default is derived from the block size: with 50 it is 50*100*50*100 = 25,000,000. When
   * DiffMatrix.cellCount for the window and the old tokens exceeds this, collectAlignments gives
   * up and layoutRows returns an empty list.
   */
  public static final int MAX_COMPUTATION_SIZE =
    SystemProperties.getInt("origins.maximumComputationSize", 1, Integer.MAX_VALUE, MAX_SIMILARITY_BLOCK_SIZE * 100 * MAX_SIMILARITY_BLOCK_SIZE * 100);

  private static final Logger2 LOG = Log.getLogger("deepgit.core.origins.calculation.block");

  /**
   * When true, the context taken on each side of the target line is capped at the old text's line
   * count, so a one-line old text gets one context line per side; when false the cap is always
   * three.
   */
  private static final boolean applyVicinityOptimization = SystemProperties.getBoolean("origins.applyVicinityOptimization", true);

  /**
   * Filled only by the static initializer and read only by isTraced; shared by every instance.
   */
  private static final List traceRanges = new ArrayList();

  private final ScoreCalculator matcher;
  private final int similarityBlockSize;
  private final int maxComputationSize;
  private final RangeAligner similarityCalculator;
  private final WeightFunction diffOptions;

  static
  {
    // entries are separated by ';' and have the form path[@revision][:start-end]
    final String traceFilesRaw = SystemProperties.getString("origins.traceFiles", "");
    // The line range is cut off before the '@' search, so that search only sees the path and
    // revision. Example: "src/A.java:10-20" gives path "src/A.java" with range 10..20.
    for (String traceFileDescRaw : StringUtils.tokenize(traceFilesRaw, ";"))
    {
      final int rangeOrRevisionSeparatorPos = traceFileDescRaw.indexOf(":");
      int startLine = 0;
      // These defaults stay when there is no range or a bound fails to parse. "A.java:10-x" gives
      // 10..1000000, and "A.java:5" keeps 0..1000000 because no '-' follows the colon.
      int endLine = 1000000;
      if (rangeOrRevisionSeparatorPos >= 0)
      {
        final int rangeSeparatorPos = traceFileDescRaw.indexOf("-", rangeOrRevisionSeparatorPos);
        if (rangeSeparatorPos >= 0)
        {
          startLine = parseIntOr(traceFileDescRaw.substring(rangeOrRevisionSeparatorPos + 1, rangeSeparatorPos), startLine);
          endLine = parseIntOr(traceFileDescRaw.substring(rangeSeparatorPos + 1), endLine);
        }
        traceFileDescRaw = traceFileDescRaw.substring(0, rangeOrRevisionSeparatorPos);
      }
      final int revisionSeparatorPos = traceFileDescRaw.indexOf("@");
      Sha1Digest traceFileRevision = null;
      // A revision that ObjectIds.isValidId rejects leaves null, which isTraced treats as matching
      // every commit; the suffix is dropped from the path either way.
      if (revisionSeparatorPos >= 0)
      {
        final String revisionRaw = traceFileDescRaw.substring(revisionSeparatorPos);
        traceFileRevision = ObjectIds.isValidId(revisionRaw) ? ObjectIds.parseId(revisionRaw) : null;
        traceFileDescRaw = traceFileDescRaw.substring(0, revisionSeparatorPos);
      }
      LOG.info("Tracing " + traceFileDescRaw + (traceFileRevision != null ? "@" + traceFileRevision.toHexString() : "") + " between " + startLine + "-" + endLine);
      // Platform separators become '/' so that names can be compared with path strings in
      // isTraced.
      traceFileDescRaw = traceFileDescRaw.replace(File.separatorChar, '/');
      traceRanges.add(new ReviewRange(traceFileDescRaw, traceFileRevision, startLine, endLine));
    }
  }

  public LineOriginsCalculator(RangeAligner similarityCalculator, WeightFunction diffOptions)
  {
    this(similarityCalculator, diffOptions, MAX_SIMILARITY_BLOCK_SIZE, MAX_COMPUTATION_SIZE);
  }

  public LineOriginsCalculator(RangeAligner similarityCalculator, WeightFunction diffOptions, int similarityBlockSize, int maxComputationSize)
  {
    this.similarityCalculator = similarityCalculator;
    this.matcher = new ScoreCalculator(diffOptions);
    this.diffOptions = diffOptions;
    this.similarityBlockSize = similarityBlockSize;
    this.maxComputationSize = maxComputationSize;
  }

  /**
   * Returns an empty list when the computation limit is hit, when the matrix reports too many
   * starts, or when no alignment touches line leftLineIndex. Each returned row is anchored at
   * leftLineIndex and at the estimated old line, both clamped into the block.
   */
  @Override
  public List layoutRows(final List leftLines,
                         int leftLineIndex,
                         final List rightLines,
                         @Nullable final CheckoutParams oldVersionParams,
                         int rightLineIndex,
                         final int rightOffset)
  {
    LOG.debug(() -> "Calculating matches for " + leftLines.size() + " current lines and " + rightLines.size() + " old lines" +
      "; curLineIndex=" + leftLineIndex +
      "; debugOldPathId=" + oldVersionParams);
    final long colorizeStartTime = System.currentTimeMillis();
    try
    {
      int fromLineIndex = leftLineIndex;
      for (int maxcontext = applyVicinityOptimization ? Math.min(rightLines.size(), 3) : 3, i = leftLineIndex - 1; i >= 0 && maxcontext > 0; --i)
      {
        if (!StringUtils.isBlank((String)leftLines.get(i)))
        {
          fromLineIndex = i;
          --maxcontext;
        }
      }
      int toLineIndex = leftLineIndex;
      // Same walk downward; it stops before the last line (j < size - 1), so the final line is
      // never taken as context.
      for (int maxcontext = applyVicinityOptimization ? Math.min(rightLines.size(), 3) : 3, j = leftLineIndex + 1; j < leftLines.size() - 1 && maxcontext > 0; ++j)
      {
        if (!StringUtils.isBlank((String)leftLines.get(j)))
        {
          toLineIndex = j;
          --maxcontext;
        }
      }
      // Both texts use the same word finder so equal words give equal tokens; each whole text is
      // tokenized, and the window is cut out later by token position.
      final LowerCaseWordFinder wordFinder = new LowerCaseWordFinder(new SkipWhitespaceFilter(new CamelCaseBoundaries()));
      final TokenSequence currentTokens = TokenSequence.tokenize(leftLines, wordFinder, 0, leftLines.size());
      final TokenSequence oldTokens = TokenSequence.tokenize(rightLines, wordFinder, 0, rightLines.size());

      final int loggedFromLineIndex = fromLineIndex;
      final int loggedToLineIndex = toLineIndex;
      LOG.debug(() -> "  fromLineIndex=" + loggedFromLineIndex + ";toLineIndex=" + loggedToLineIndex);
      final List matches = new ArrayList();
      // One-element out-parameter. collectAlignments stores in it the old line estimated from the
      // first accepted alignment, and it stays null when none is accepted.
      final Integer[] oldIndex = new Integer[1];
      if (!collectAlignments(leftLineIndex, currentTokens, oldTokens, matches, oldIndex, fromLineIndex, toLineIndex))
      {
        LOG.warn("Maximum computation size exceeded.");
        return Collections.emptyList();
      }
      // Detailed logging runs only when a trace entry matches this old path and commit and its
      // range holds rightLineIndex.
      if (oldVersionParams != null && isTraced(rightLineIndex, oldVersionParams))
      {
        logMatchings(leftLineIndex, currentTokens, oldTokens, matches, oldVersionParams, rightOffset + leftLineIndex, rightOffset, similarityCalculator);
      }
      if (oldIndex[0] == null)
      {
        return Collections.emptyList();
      }
      final List layout = new ArrayList();
      final int oldLineIndex = oldIndex[0];
      LOG.debug(() -> "  oldLineIndex=" + oldLineIndex);

      // Shortest left token spans come first, so a later, longer block can replace earlier blocks
      // that it contains.
      matches.sort(Comparator.comparingInt((DiffChunk chunk2) -> chunk2.getLeftEnd() - chunk2.getLeftStart()));
      for (final DiffChunk chunk : (List<DiffChunk>)matches)
      {
        final int leftToExclus = chunk.getLeftStart();
        final int leftFromExclus = chunk.getLeftEnd();
        final int rightToExclus = chunk.getRightStart();
        final int rightFromExclus = chunk.getRightEnd();

        // Re-aligns around the chunk's middle row to get the final range and score; a null result
        // drops the chunk.
        final AlignmentResult result = RangeAligner.alignRange(RowLayout.middleRow(currentTokens, chunk, leftLineIndex), chunk, currentTokens, oldTokens, similarityCalculator);
        LOG.debug(() -> "  result: (" + leftToExclus + "," + leftFromExclus + ") - (" + rightToExclus + "," + rightFromExclus + ") - similarity=" + result);
        if (result == null)
        {
          continue;
        }
        final DiffChunk range = result.range;
        // The aligned range is in token positions; tokenStart and tokenEnd turn each end of it
        // into line positions on its own side.
        final int leftFromIncl = currentTokens.tokenStart(range.getLeftStart());
        final int leftFromExcl = currentTokens.tokenEnd(range.getLeftStart());
        final int leftToIncl = currentTokens.tokenStart(range.getLeftEnd());
        final int leftToExcl = currentTokens.tokenEnd(range.getLeftEnd());
        final int rightFromIncl = oldTokens.tokenStart(range.getRightStart());
        final int rightFromExcl = oldTokens.tokenEnd(range.getRightStart());
        final int rightToIncl = oldTokens.tokenStart(range.getRightEnd());
        final int rightToExcl = oldTokens.tokenEnd(range.getRightEnd());
        final MatchBlock bestMatch = new MatchBlock(leftFromIncl, leftFromExcl, leftToIncl, leftToExcl, Math.max(leftFromIncl, Math.min(leftToIncl, leftLineIndex)), rightFromIncl, rightFromExcl, rightToIncl, rightToExcl, Math.max(rightFromIncl, Math.min(rightToIncl, oldLineIndex)), result.score);
        LOG.debug(() -> "  ... best match");
        // Blocks inside the new one are removed first, and the new one is then added only if no
        // remaining block contains it, so the layout keeps only maximal blocks.
        layout.removeAll(filterMatches(bestMatch, layout, true));
        if (filterMatches(bestMatch, layout, false).isEmpty())
        {
          layout.add(bestMatch);
        }
      }
      return layout;
    }
    finally
    {
      LOG.debug("  done in " + (System.currentTimeMillis() - colorizeStartTime) + "ms.");
    }
  }

  /**
   * Aligns only the window fromLineIndex..toLineIndex of the current text, but against every old
   * token. It appends the accepted chunks to out, may set oldIndex[0], and returns false when the
   * work is too large or the matrix reports too many starts.
   */
  private boolean collectAlignments(int leftLineIndex, TokenSequence currentTokens, TokenSequence oldTokens, List out, Integer[] oldIndex, int fromLineIndex, int toLineIndex)
  {
    final int baseOffset = currentTokens.lineTokenStart(fromLineIndex);

    // Last token of toLineIndex, found as one before the first token of the next line; when
    // toLineIndex is the last line it is the last token overall.
    final int to = toLineIndex < currentTokens.getLineCount() - 1 ? currentTokens.lineTokenStart(toLineIndex + 1) - 1 : currentTokens.size() - 1;
    final StringSequence baseText = StringSequence.subSequence(currentTokens, baseOffset, to);

    if (DiffMatrix.cellCount(baseText, oldTokens) > maxComputationSize)
    {
      LOG.warn("Maximum computation size exceeded.");
      return false;
    }
    final AlignmentHunks result = DiffMatrix.build(baseText, oldTokens, matcher).collectHunks(false, new BoundedCellSelector(null, null, null, null, true), 10);
    if (result == null)
    {
      LOG.warn("Too many starts.");
      return false;
    }
    final List alignments = result.getHunks();
    LOG.debug(() -> "  alignments=" + alignments.size());
    for (final DiffChunk alignment : (List<DiffChunk>)alignments)
    {
      // Only the current side was cut to the window, so only the left positions are shifted back
      // by baseOffset.
      final DiffChunk trimmed = DiffChunk.shift(alignment, baseOffset, 0);
      final DiffChunk chunk = extendEnd(extendStart(trimmed, currentTokens, oldTokens), currentTokens, oldTokens);

      // A chunk is accepted when its left tokens overlap those of line leftLineIndex, its right
      // start lies inside the old tokens and alignRange returns a result.
      if (chunk.getLeftStart() <= currentTokens.lineTokenStart(leftLineIndex + 1) - 1 && currentTokens.lineTokenStart(leftLineIndex) <= chunk.getLeftEnd() && chunk.getRightStart() < oldTokens.size() && RangeAligner.alignRange(RowLayout.middleRow(currentTokens, chunk, leftLineIndex), chunk, currentTokens, oldTokens, similarityCalculator) != null)
      {
        addUnique(out, chunk);
        final int leftLineToMapIndex = currentTokens.tokenStart(trimmed.getLeftStart());
        final int oldLineToMapIndex = oldTokens.tokenStart(trimmed.getRightStart());
        if (oldIndex[0] == null)
        {
          oldIndex[0] = oldLineToMapIndex + (leftLineIndex - leftLineToMapIndex);
        }
      }
    }
    return true;
  }

  /**
   * Grows the chunk backward by aligning the reversed tokens before its start on both sides, so
   * the alignment runs outward from the chunk. The chunk and the extension share their first
   * entry, which is skipped when the reversed extension is prepended. The start then moves back by
   * the extension's span: a chunk starting at 40 with a left span of 5 starts at 35.
   */
  private DiffChunk extendStart(@NotNull DiffChunk chunk, @NotNull TokenSequence currentTokens, @NotNull TokenSequence oldTokens)
  {
    if (chunk == null)
    {
      throwNotNull(0);
    }
    if (currentTokens == null)
    {
      throwNotNull(1);
    }
    if (oldTokens == null)
    {
      throwNotNull(2);
    }
    final String[] curBlocks = chunk.getLeftLines();
    final String[] oldBlocks = chunk.getRightLines();
    Assertions.assertTrue(Objects.equals(curBlocks[0], oldBlocks[0]));
    final DiffChunk extension = EditAligner.align(
      StringSequence.reversed(StringSequence.subSequence(currentTokens, 0, chunk.getLeftStart())),
      StringSequence.reversed(StringSequence.subSequence(oldTokens, 0, chunk.getRightStart())),
      similarityBlockSize,
      diffOptions
    ).traceback();
    // With no extension, or one holding only the shared entry, the chunk is returned unchanged.
    if (extension == null)
    {
      return chunk;
    }
    final String[] extCurBlocks = extension.getLeftLines();
    final String[] extOldBlocks = extension.getRightLines();
    Assertions.assertTrue(Objects.equals(extCurBlocks[0], curBlocks[0]));
    Assertions.assertTrue(Objects.equals(extOldBlocks[0], oldBlocks[0]));
    if (extCurBlocks.length == 1)
    {
      return chunk;
    }
    final List refinedCurBlocks = CollectionUtils.concat(new List[] {
      CollectionUtils.reversedCopy(Arrays.asList(extCurBlocks).subList(1, extCurBlocks.length)),
      Arrays.asList(curBlocks)
    });
    final List refinedOldBlocks = CollectionUtils.concat(new List[] {
      CollectionUtils.reversedCopy(Arrays.asList(extOldBlocks).subList(1, extOldBlocks.length)),
      Arrays.asList(oldBlocks)
    });
    final int refinedStartCurLine = chunk.getLeftStart() - (extension.getLeftEnd() - extension.getLeftStart());
    final int refinedStartOldLine = chunk.getRightStart() - (extension.getRightEnd() - extension.getRightStart());
    return new DiffChunk((String[])refinedCurBlocks.toArray(size -> new String[size]),
      (String[])refinedOldBlocks.toArray(size -> new String[size]),
      refinedStartCurLine,
      chunk.getLeftEnd(),
      refinedStartOldLine,
      chunk.getRightEnd()
    );
  }

  /**
   * Mirror of extendStart toward the end. The tokens after the chunk are aligned in their own
   * order, the first extension entry repeats the chunk's last entry and is skipped, and the end
   * moves forward by the span, e.g. from 60 to 64 for a span of 4.
   */
  private DiffChunk extendEnd(@NotNull DiffChunk chunk, @NotNull TokenSequence currentTokens, @NotNull TokenSequence oldTokens)
  {
    if (chunk == null)
    {
      throwNotNull(3);
    }
    if (currentTokens == null)
    {
      throwNotNull(4);
    }
    if (oldTokens == null)
    {
      throwNotNull(5);
    }
    final String[] curBlocks = chunk.getLeftLines();
    final String[] oldBlocks = chunk.getRightLines();
    Assertions.assertTrue(Objects.equals(curBlocks[curBlocks.length - 1], oldBlocks[oldBlocks.length - 1]));
    final DiffChunk extension = EditAligner.align(
      StringSequence.subSequence(currentTokens, chunk.getLeftEnd(), currentTokens.size() - 1),
      StringSequence.subSequence(oldTokens, chunk.getRightEnd(), oldTokens.size() - 1),
      similarityBlockSize,
      diffOptions
    ).traceback();
    if (extension == null)
    {
      return chunk;
    }
    final String[] extCurBlocks = extension.getLeftLines();
    final String[] extOldBlocks = extension.getRightLines();
    Assertions.assertTrue(Objects.equals(extCurBlocks[0], curBlocks[curBlocks.length - 1]));
    Assertions.assertTrue(Objects.equals(extOldBlocks[0], oldBlocks[oldBlocks.length - 1]));
    if (extCurBlocks.length == 1)
    {
      return chunk;
    }
    final List refinedCurBlocks = CollectionUtils.concat(new List[] {
      Arrays.asList(curBlocks),
      Arrays.asList(extCurBlocks).subList(1, extCurBlocks.length)
    });
    final List refinedOldBlocks = CollectionUtils.concat(new List[] {
      Arrays.asList(oldBlocks),
      Arrays.asList(extOldBlocks).subList(1, extOldBlocks.length)
    });
    final int refinedEndCurLine = chunk.getLeftEnd() + (extension.getLeftEnd() - extension.getLeftStart());
    final int refinedEndOldLine = chunk.getRightEnd() + (extension.getRightEnd() - extension.getRightStart());
    return new DiffChunk(
      (String[])refinedCurBlocks.toArray(size -> new String[size]),
      (String[])refinedOldBlocks.toArray(size -> new String[size]),
      chunk.getLeftStart(),
      refinedEndCurLine,
      chunk.getRightStart(),
      refinedEndOldLine
    );
  }

  /**
   * Entries are tried in order. A name starting with '/' must equal the path string, and any other
   * name must be a suffix of it, so "src/A.java" matches "/repo/src/A.java". The first entry whose
   * path matches and whose revision is null or equal to the commit decides, using an inclusive
   * range test.
   */
  private boolean isTraced(int oldIndex, CheckoutParams oldVersionParams)
  {
    for (Iterator iterator = traceRanges.iterator(); iterator.hasNext(); )
    {
      Object range = iterator.next();
      final ReviewRange location = (ReviewRange)range;
      if ((location.name.startsWith("/") ? ((!location.name.equals(oldVersionParams.getPath().getPathString()))) : ((!oldVersionParams.getPath().getPathString().endsWith(location.name)))))
      {
        continue;
      }
      if ((location.revision == null || (location.revision.equals(oldVersionParams.getCommitId()))))
      {
        return location.start <= oldIndex && (oldIndex <= location.end);
      }
    }
    return false;
  }

  private static void addUnique(List out, DiffChunk chunk)
  {
    for (Iterator iterator = out.iterator(); iterator.hasNext(); )
    {
      Object o = iterator.next();
      final DiffChunk other = (DiffChunk)o;
      if ((other.getLeftStart() == chunk.getLeftStart() && other.getLeftEnd() == chunk.getLeftEnd() && other.getRightStart() == chunk.getRightStart() && other.getRightEnd() == chunk.getRightEnd() && Arrays.equals(other.getLeftLines(), chunk.getLeftLines()) && Arrays.equals(other.getRightLines(), chunk.getRightLines())))
      {
        return;
      }
    }
    out.add(chunk);
  }

  private static void logMatchings(int curLineIndex, TokenSequence currentTokens, TokenSequence oldTokens, List chunks, CheckoutParams debugOldPathId, int startOldIndex, int rightOffset, RangeAligner similarityCalculator)
  {
    LOG.info("Matchings for " + debugOldPathId + ", current line " + rightOffset + ", old block start " + startOldIndex);
    for (final DiffChunk chunk : (List<DiffChunk>)chunks)
    {
      final AlignmentResult result = RangeAligner.alignRange(RowLayout.middleRow(currentTokens, chunk, curLineIndex), chunk, currentTokens, oldTokens, similarityCalculator);
      LOG.info("Matching " + chunk + ": " + ((result != null) ? String.valueOf(result.score) : "<none>"));
      LOG.info("Current lines");
      logLines(currentTokens, chunk.getLeftStart(), chunk.getLeftEnd(), commonLines(chunk.getLeftLines(), chunk.getRightLines()));
      LOG.info("Old lines");
      logLines(oldTokens, chunk.getRightStart(), chunk.getRightEnd(), commonLines(chunk.getRightLines(), chunk.getLeftLines()));
    }
  }

  /**
   * Keeps one slot per non-null left entry: the entry itself when it equals the right entry at the
   * same index, otherwise null. Example: left [a, null, b] and right [a, x, c] give [a, null].
   */
  private static String[] commonLines(String[] leftLines, String[] rightLines)
  {
    final List result = new ArrayList();
    for (int i = 0; i < leftLines.length; ++i)
    {
      if (leftLines[i] == null)
      {
        continue;
      }
      result.add(Objects.equals(leftLines[i], rightLines[i]) ? leftLines[i] : null);
    }
    return (String[])result.toArray(new String[0]);
  }

  /**
   * Prints every line of the sequence, not just start..end. Each line becomes a row of tokens
   * after its number padded to seven characters, plus a row that puts '*' under each token in
   * start..end whose slot at j - start is non-null.
   */
  private static void logLines(TokenSequence currentTokens, int start, int end, String[] anchoredLines)
  {
    for (int i = 0; i < currentTokens.getLineCount(); ++i)
    {
      final StringBuilder lineText = new StringBuilder();
      final StringBuilder highlightText = new StringBuilder();

      lineText.append(StringUtils.padEndAt("" + i, 7, 0, ' ')).append(": ");
      highlightText.append(StringUtils.padEndAt("", 7, 0, ' ')).append(": ");

      for (int j = currentTokens.lineTokenStart(i), e = currentTokens.lineTokenStart(i + 1); j <= e - 1; ++j)
      {
        final String currentToken = currentTokens.get(j);

        lineText.append(currentToken).append(" ");

        final boolean isAnchored = start <= j && j <= end && anchoredLines[j - start] != null;
        highlightText.append(StringUtils.padEnd("", currentToken.length(), isAnchored ? '*' : ' ')).append(" ");
      }
      LOG.info(lineText);
      LOG.info(highlightText);
    }
  }

  /**
   * With checkInversion true, returns the blocks that bestMatch contains; with false, the blocks
   * that contain bestMatch.
   */
  private static List filterMatches(MatchBlock bestMatch, final List layout, boolean checkInversion)
  {
    final List out = new ArrayList();
    for (Iterator iterator = layout.iterator(); iterator.hasNext(); )
    {
      final Object rect = iterator.next();
      final boolean fits = checkInversion && RowLayout.containsRect(bestMatch, (MatchBlock)rect) || (!checkInversion && RowLayout.containsRect((MatchBlock)rect, bestMatch));
      if (fits)
      {
        out.add(rect);
      }
    }
    return out;
  }

  private static int parseIntOr(String text, int startLine)
  {
    try
    {
      return Integer.parseInt(text);
    } catch (NumberFormatException nfe)
    {
      return startLine;
    }
  }

  /**
   * Maps a caller's code to the argument position shown in the message: 1 and 4 give "1", 2 and 5
   * give "2", and 0, 3 and anything else give "0". This fits extendStart using codes 0-2 and
   * extendEnd using codes 3-5.
   */
  private static void throwNotNull(int parameterIndex)
  {
    Object[] args = new Object[1];
    switch (parameterIndex)
    {
    case 1:
    case 4:
      args[0] = "1";
      break;
    case 2:
    case 5:
      args[0] = "2";
      break;
    default:
      args[0] = "0";
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
