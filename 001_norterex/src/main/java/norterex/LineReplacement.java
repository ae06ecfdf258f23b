/*
 * Splices new text into one side of a two-sided line comparison and rebuilds the comparison state
 * around it. replaceLines sorts the existing change blocks into three groups: those wholly before
 * the replaced lines, those overlapping or touching them, and those after. It shifts the later
 * blocks by the line-count difference and merges the middle ones with the edit into a single
 * block, unless the new text equals the opposite side. Per-line note arrays and style rows are
 * copied from the old model with the affected region swapped out. A changed block is then
 * re-compared and trimmed in relayoutLines and trimCommonEnds.
 */
package norterex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assert.assertTrue;
import static norterex.Assertions.assertTrueLazy;
import static norterex.Assert.requireNotNull;
import static norterex.StringEscapes.escape;

class LineReplacement {
  private static final Logger2 log = Log.getLogger("sc.changesview");
  private final MergedLineDiffResult model;
  private final ConfigurableItems changes;
  private final ContextualDiffRanges lineStates;
  private final EditSet file;

  /**
   * Replaces the lines {@code dstRawFrom} until {@code dstRawTo} on {@code dstSide} with {@code newLines}
   * and recomputes the changes and line states.
   */
  public static LineReplacement replaceLines(
    @NotNull MergedLineDiffResult  model,
    @NotNull EditSet      file,

    int                dstRawFrom,
    int                dstRawTo,

    @NotNull List<String> newLines,
    @NotNull ConfigurableItems changes,
    @NotNull ComparisonSide         dstSide,
    @NotNull ContextualDiffRanges lineStates,
    boolean            preserveInformation,
    @NotNull CompactSettings            compactSettings,
    
    boolean            applyFormatting,
    int formattingSizeThreshold)
  {
    // The edit set must be empty on entry; it is passed unchanged into the new model and the
    // result.
    assertTrue(file.isEmpty());
    assertTrueLazy(dstRawFrom <= dstRawTo,
                   () -> "dstRawFromTo.2;dstRawFrom=" + dstRawFrom + ";dstRawTo=" + dstRawTo);

    // Only the dstSide text is edited; the opposite side's text is reused as is for the new model
    // and for comparison.
    List<String> oldDstTexts = model.textsFor(dstSide);
    TextLines oldSrc = TextLines.fromList(model.textsFor(dstSide.opposite()));

    var oldTextSubList = oldDstTexts.subList(dstRawFrom, dstRawTo);

    if (log.isDebugEnabled()) {
      log.debug("Replacing lines on " + dstSide);
      oldTextSubList.forEach(s -> log.debug("- " + escape(s, false)));
      newLines.forEach(s -> log.debug("+ " + escape(s, false)));
    }
    
    List<String> oldPrefix = oldDstTexts.subList(0, dstRawFrom);
    List<String> oldSuffix = oldDstTexts.subList(dstRawTo, oldDstTexts.size());

    if ((!newLines.isEmpty() && LineEndingType.hasLineSeparator(newLines.getLast()) && oldSuffix.isEmpty()) || (newLines.isEmpty() && oldSuffix.isEmpty())) {
      //  if the new lines
      //  - end with a line separator (or are empty),
      //  - and no content follows in oldSuffix
      //  - then an empty line is appended so that the last line keeps its trailing newline
      newLines = new ArrayList<>(newLines);
      // Since newLines grows by one here, linesDelta and the new region size below include this
      // extra empty line.
      newLines.add("");
    }

    List<String> allLines = new ArrayList<>();
    allLines.addAll(oldPrefix);
    allLines.addAll(newLines);
    allLines.addAll(oldSuffix);
    // For example, 10 old lines with [3, 5) replaced by 4 lines give 12 lines in dstAfter.
    TextLines dstAfter = TextLines.fromList(allLines);

    // Despite their names, srcFrom and srcTo bound the affected region on dstSide, and dstFrom and
    // dstTo bound it on the opposite side, with exclusive ends; the ends start at the full visible
    // line counts and the loop narrows all four.
    int srcFrom = 0, dstFrom = 0;
    int srcTo, dstTo;
    srcTo = model.visibleLineCount(dstSide);
    dstTo = model.visibleLineCount(dstSide.opposite());

    // Partitions blocks as "unmodified" - "overlapping the replaced chunk" - "unmodified"
    int linesDelta = newLines.size() - oldTextSubList.size();
    // Only the edited side's coordinates move: replacing 2 left lines by 4 gives a delta of 2, so
    // a later block at left 10 to 12 and right 9 to 11 becomes left 12 to 14 with right unchanged.
    int linesLeftShift = dstSide.isLeft() ? linesDelta : 0, linesRightShift = dstSide.isLeft() ? 0 : linesDelta;
    List<LineRange> prefixBlocks = new ArrayList<>(), suffixBlocks = new ArrayList<>();
    boolean rewriteDone = false;
    for (LineRange old : (List<LineRange>) requireNotNull(changes.getItems())) {
      // getEnd is inclusive, so adding one makes both ends exclusive for the comparisons below.
      int oldStart = old.getStart(dstSide), oldEnd = old.getEnd(dstSide) + 1;
      int oldStartSrc = old.getStart(dstSide.opposite()), oldEndSrc = old.getEnd(dstSide.opposite()) + 1;
      assertTrue(oldEnd >= oldStart);
      assertTrue(oldEndSrc >= oldStartSrc);
      if (oldEnd < dstRawFrom) {
        prefixBlocks.add(old);
        srcFrom = Math.max(oldStart, oldEnd);
        dstFrom = Math.max(oldStartSrc, oldEndSrc);

      } else if (oldStart > dstRawTo && oldStart > dstRawFrom) {
        // Blocks starting after dstRawTo are shifted; one starting exactly at dstRawTo counts as
        // overlapping, so changes adjoining the edit on either side are absorbed. The region end
        // becomes the smallest start among the shifted blocks.
        var shifted = new LineRange(
          old.getLeftStart() + linesLeftShift, old.getLeftEnd() + linesLeftShift,
          old.getRightStart() + linesRightShift, old.getRightEnd() + linesRightShift);
        suffixBlocks.add(shifted);
        srcTo = Math.min(srcTo, oldStart);
        dstTo = Math.min(dstTo, oldStartSrc);

      } else {
        // block overlaps the replaced range
        if (oldStart <= dstRawFrom && !rewriteDone) {
          // The first overlapping block reaching back to dstRawFrom pulls the region start to its
          // own start; without one, the start stays at the end of the last prefix block, or 0.
          srcFrom = oldStart;
          dstFrom = oldStartSrc;
          rewriteDone = true;
        }
        // Each overlapping block reaching to dstRawTo or beyond sets the end, so the last such
        // block wins.
        if (oldEnd >= dstRawTo) {
          srcTo = oldEnd;
          dstTo = oldEndSrc;
        }
      }
    }

    assertTrue(srcFrom >= 0 && srcTo < Integer.MAX_VALUE && dstFrom >= 0 && dstTo < Integer.MAX_VALUE);

    List<LineRange> newChanges = new ArrayList<>(prefixBlocks);
    
    // For example, a region from 2 to 6 with a delta of 2 ends at 8 in dstAfter.
    int srcToAfter = srcTo + linesDelta; // end of the affected range in dstAfter
    TextLines srcAfterRange = dstAfter.subLines(srcFrom, srcToAfter);
    // If the edited region now reads exactly like the opposite side's region, no change block is
    // produced for it.
    boolean isUnchanged = srcAfterRange.equals(oldSrc.subLines(dstFrom, dstTo));

    @Nullable LineRange modified = null;
    if (!isUnchanged) {
      // LineRange takes inclusive ends in left-then-right order, hence the minus one and the
      // choice by side; a side with no lines gets an end one below its start.
      modified = dstSide.isLeft() ? new LineRange(srcFrom, srcToAfter - 1, dstFrom, dstTo - 1) : new LineRange(dstFrom, dstTo - 1, srcFrom, srcToAfter - 1);
      newChanges.add(modified);
    }
    newChanges.addAll(suffixBlocks);

    int dstMapLength = dstTo - dstFrom;

    // With includeNotes false, every note entry inside the region is null on both sides; the
    // dstSide array takes the new region length and the opposite side keeps its region length.
    List<LaneSegment>[] dstLineNotesNew = createLineLists(model, srcFrom, srcTo, (srcAfterRange.size()), false, dstSide);
    List<LaneSegment>[] srcLineNotesNew = createLineLists(model, dstFrom, dstTo, dstMapLength, false, dstSide.opposite());

    List<LineRange> newChanges2;
    StyleKind[][] dstStylesNew, dstFileStyles;
    if (modified == null) {
      // the affected lines are unchanged, so their styles are copied
      dstFileStyles = createStyleRows(dstFrom, dstTo, model, dstSide.opposite());
      newChanges2 = newChanges;
    } else {
      // new lines get plain styles
      dstFileStyles = createStyleGrid(srcAfterRange);
      // Language.None is passed, so the re-comparison does not use the model's language.
      newChanges2 = relayoutLines(model, dstAfter, dstLineNotesNew, oldSrc, srcLineNotesNew, Language.None, modified, newChanges, dstSide, formattingSizeThreshold, changes.getConfig());
    }

    // The region's style rows on dstSide are replaced by dstFileStyles; in the unchanged case
    // these came from the opposite side, whose region has the same text and line count.
    dstStylesNew = spliceStyleRows(model, srcFrom, srcTo, dstFileStyles, dstSide);
    // The opposite side's style rows are copied whole by splicing an empty block in at position 0.
    dstFileStyles = spliceStyleRows(model, 0, 0, new StyleKind[][]{}, dstSide.opposite());

    Language lang = model.getLanguage();
    MergedLineDiffResult newModel;
    if (dstSide.isLeft()) {
      newModel = MergedLineDiffResult.create(dstAfter, oldSrc, dstStylesNew, dstFileStyles, newChanges2, dstLineNotesNew, srcLineNotesNew, lang, file);
    } else {
      newModel = MergedLineDiffResult.create(oldSrc, dstAfter, dstFileStyles, dstStylesNew, newChanges2, srcLineNotesNew, dstLineNotesNew, lang, file);
    }

    // The old bits are read here because they are shifted into the new layout below.
    BitSet oldStateBits = lineStates.getSideBits(dstSide);
    ContextualDiffRanges dstLineStates = ContextualDiffRanges.fromChanges(newModel, newChanges2, preserveInformation, compactSettings);

    int oldLineCount = model.lineCount(dstSide), newLineCount = newModel.lineCount(dstSide);
    var affectedRange = oldDstTexts.subList(srcFrom, srcTo);

    // corrects for a trailing line separator at the end of the old or the new affected lines
    int lineDiffAdjust = 0;
    // A trailing line separator on the old region and on the new region shifts the expected count
    // by one in opposite directions, so the check below balances them.
    if (affectedRange.size() > 0 && srcAfterRange.size() > 0) {
      if (LineEndingType.hasLineSeparator(affectedRange.getLast())) {
        lineDiffAdjust++;
      }
      if (LineEndingType.hasLineSeparator(srcAfterRange.getLine(srcAfterRange.size() - 1))) {
        lineDiffAdjust--;
      }
    }
    
    // Consistency check: the old count plus the new region lines must equal the new count plus the
    // old region lines, corrected by lineDiffAdjust.
    assertTrue(oldLineCount + srcAfterRange.size() == newLineCount + (srcTo - srcFrom) + lineDiffAdjust);

    ContextualDiffRanges newDstLineStates;
    if (applyFormatting) {
      BitSet newStateBits = new BitSet(newLineCount);
      // bits before the affected range are kept, the new lines are set, bits after the range are shifted
      for (int i = 0; i < srcFrom; i++) {
        newStateBits.set(i, oldStateBits.get(i));
      }

      // For example, srcFrom 2, srcTo 4 and 3 new lines copy bits 0 and 1, set bits 2 to 4, and
      // move old bit 4 to 5, old bit 5 to 6, and so on.
      int lineMapWriteEnd = srcFrom + srcAfterRange.size();
      newStateBits.set(srcFrom, lineMapWriteEnd, true); // new bits all true
      for (int i = srcTo; i < oldLineCount; i++) {
        newStateBits.set(lineMapWriteEnd + (i - srcTo), oldStateBits.get(i));
      }

      newDstLineStates = dstLineStates.applySideBits(newStateBits, dstSide);
    } else {
      newDstLineStates = dstLineStates;
    }

    // The config of the incoming changes is carried over to the new change list.
    return new LineReplacement(newModel, file, new ConfigurableItems(newChanges2, changes.getConfig()), newDstLineStates);
  }

  private LineReplacement(MergedLineDiffResult model, EditSet file, ConfigurableItems changes, ContextualDiffRanges lineStates) {
    this.model = model;
    this.file = file;
    this.changes = changes;
    this.lineStates = lineStates;
  }

  public MergedLineDiffResult model() {
    return model;
  }

  public EditSet file() {
    return file;
  }

  public ConfigurableItems changes() {
    return changes;
  }

  public ContextualDiffRanges lineStates() {
    return lineStates;
  }

  /**
   * Copies the styles of a line range of the model.
   * 
   * @param dstFrom Inclusive lower bound of the first line
   * @param dstTo   Exclusive upper bound of the last line
   * @param model   Reference model
   * @param side    Side to focus on
   * @return styles of the lines in the range
   */
  private static StyleKind[][]
  createStyleRows(int dstFrom, int dstTo, MergedLineDiffResult model, @NotNull ComparisonSide side) {
    // Each visible index is mapped to its source index with sourceIndex before that line's
    // fragments are fetched; the range is half-open.
    StyleKind[][] styles = new StyleKind[dstTo - dstFrom][];
    for (int i = 0; i < styles.length; i++) {
      int styleOffset = dstFrom + i;
      int srcOffset = model.sourceIndex(styleOffset, side);
      styles[i] = model.fragmentsAt(srcOffset, side.isLeft());
    }
    return styles;
  }
  
  /**
   * Returns the side's style rows with [affectedFrom, affectedTo) replaced by block, so the length
   * is the visible count minus the range size plus block.length. The first assertion needs at
   * least one visible line even when the range is empty.
   */
  private static StyleKind[][] spliceStyleRows(MergedLineDiffResult model, int affectedFrom, int affectedTo, StyleKind[][] block, @NotNull ComparisonSide side) {
    int length = model.visibleLineCount(side);
    assertTrue(affectedFrom >= 0 && affectedFrom < length);
    assertTrue(affectedTo >= affectedFrom && affectedTo <= length);
    StyleKind[][] styles = new StyleKind[length - (affectedTo - affectedFrom) + block.length][];
    int o = 0;
    for (int i = 0; i < affectedFrom; i++) {
      int srcIndex = model.sourceIndex(i, side);
      styles[o++] = model.fragmentsAt(srcIndex, side.isLeft());
    }
    for (var itemToAdd : block) {
      styles[o++] = itemToAdd;
    }
    for (int i = affectedTo; i < length; i++) {
      int srcIndex = model.sourceIndex(i, side);
      styles[o++] = model.fragmentsAt(srcIndex, side.isLeft());
    }
    return styles;
  }
  
  /**
   * Gives every character of every line PLAIN_TEXT, with one row per line and as many entries as
   * the line has characters.
   */
  private static StyleKind[][] createStyleGrid(TextLines file) {
    StyleKind[][] allBlack = new StyleKind[file.size()][];
    for (int i = 0; i < file.size(); i++) {
      String line = file.getLine(i);
      StyleKind[] blacks = new StyleKind[line.length()];
      for (int j = 0; j < line.length(); j++) {
        blacks[j] = StyleKind.PLAIN_TEXT;
      }
      allBlack[i] = blacks;
    }
    return allBlack;
  }

  /**
   * Recomputes fine-grained changes for a modified edit block.
   * 
   * @param changeHost The changed block to recompute
   * @param newChanges The changes that contain {@code changeHost}
   * @param formattingSizeThreshold maximum total length in chars of each side of the block to compare
   * @return the changes with {@code changeHost} replaced by the recomputed ones
   */
  private static List<LineRange> relayoutLines(
    @NotNull MergedLineDiffResult model,
    @NotNull TextLines dstFile,
    @NotNull List<LaneSegment>[] dstLineLists,
    @NotNull TextLines srcFile,
    @NotNull List<LaneSegment>[] srcLineLists,
    @NotNull Language lang,
    @NotNull LineRange changeHost,
    List<LineRange> newChanges,
    @NotNull ComparisonSide side,
    int formattingSizeThreshold,
    @NotNull LineCompareOptions config) {

    // Ends are made exclusive for subLines; the dstSide bounds index dstFile and the opposite
    // bounds index srcFile.
    int dstFrom = changeHost.getStart(side);
    int dstTo = changeHost.getEnd(side) + 1;

    int srcFrom = changeHost.getStart(side.opposite());
    int srcTo = changeHost.getEnd(side.opposite()) + 1;

    TextLines dstSubSet = dstFile.subLines(dstFrom, dstTo),
      subSet2 = srcFile.subLines(srcFrom, srcTo);

    // Do not compare unreasonably long blocks
    if (totalLength(dstSubSet) <= formattingSizeThreshold && totalLength(subSet2) <= formattingSizeThreshold) {
      // The comparison takes dstFile as the left text, so the host is turned to put the dstSide
      // range on the left.
      LineRange orientedChangeHost = orientRange(changeHost, side);
      List<LineRange> diffRanges = Collections.singletonList(orientedChangeHost);
      Pair<List<LineRange>, DiffBlockApplier> pair;
      try {
        // No cancellation checker is used, so a DiffCancelledException here is reported as a
        // BugException.
        pair = CompareBlockBuilder.compare(dstFile, srcFile, lang, diffRanges, config, false, CancellationChecker.NONE);
      } catch (DiffCancelledException e) {
        throw new BugException(e);
      }
      // Take over the line notes computed within the changed block
      pair.second.applyTo((line, notes) -> {
        // Only lines inside the block get new notes; entries outside it keep what createLineLists
        // put there.
        if (line >= orientedChangeHost.getLeftStart() && line <= orientedChangeHost.getLeftEnd()) {
          dstLineLists[line] = notes;
        }
      }, (line, notes) -> {
        if (line >= orientedChangeHost.getRightStart() && line <= orientedChangeHost.getRightEnd()) {
          srcLineLists[line] = notes;
        }
      }, dstLineLists.length, srcLineLists.length);

      List<LineRange> ranges = pair.first;
      // A single result must be the host itself, spanning exactly the same lines.
      if (ranges.size() == 1) {
        var onlyChange = ranges.getFirst();
        assertTrue(onlyChange.getLeftStart() == orientedChangeHost.getLeftStart());
        assertTrue(onlyChange.getLeftEnd() == orientedChangeHost.getLeftEnd());
        assertTrue(onlyChange.getRightStart() == orientedChangeHost.getRightStart());
        assertTrue(onlyChange.getRightEnd() == orientedChangeHost.getRightEnd());
      }
      List<LineRange> newChanges2 = new ArrayList<>(newChanges);
      
      @NotNull List<LineRange> rangesTrimmed = new ArrayList<>();
      // For a right dstSide, orientRange swaps again and returns each trimmed range to left/right
      // order; ranges trimmed to nothing are dropped.
      for (var lineRange : ranges) {
        var trimmed = trimCommonEnds(lineRange, dstFile, srcFile, dstLineLists, srcLineLists);
        if (trimmed != null) {
          rangesTrimmed.add(orientRange(trimmed, side));
        }
      }
      // The host is replaced in place by the trimmed ranges, which keeps the list's order; if all
      // of them were dropped, the host simply disappears.
      int changeIndex = newChanges2.indexOf(changeHost);
      assertTrue(changeIndex >= 0);
      newChanges2.remove(changeIndex);
      newChanges2.addAll(changeIndex, rangesTrimmed);
      return newChanges2;
    } else {
      // block is not compared: invalidate the existing notes of the source lines and keep them
      for (int i = srcFrom; i < srcTo; i++) {
        int srcIndex = model.sourceIndex(i, side.opposite());
        List<LaneSegment> remnants = model.lineNotesAt(srcIndex);
        if (remnants != null) {
          remnants.forEach(note -> note.getOwner().invalidate());
          srcLineLists[i] = remnants;
        }
      }
    }

    // Reached when the block exceeds the threshold; the changes are returned unchanged, with the
    // host kept as one block.
    return newChanges;
  }
  
  private static @Nullable LineRange trimCommonEnds(
    @NotNull LineRange lineRange, 
    @NotNull TextLines oldFile,
    @NotNull TextLines newFile,
  
    @NotNull List<LaneSegment>[] oldLists,
    @NotNull List<LaneSegment>[] newLists
    ) {
    
    int ptr1 = lineRange.getLeftStart(), ptr1End = lineRange.getLeftEnd();
    int ptr2 = lineRange.getRightStart(), ptr2End = lineRange.getRightEnd();

    // Bounds are inclusive, so each loop stops as soon as either side runs out.
    while (ptr1 <= ptr1End && ptr2 <= ptr2End && Objects.equals(oldFile.getLine(ptr1), newFile.getLine(ptr2)) && isEmptyOrNull(oldLists[ptr1]) && isEmptyOrNull(newLists[ptr2])) {
      oldLists[ptr1] = null;
      newLists[ptr2] = null;
      ptr1++;
      ptr2++;
    }
    while (ptr1 <= ptr1End && ptr2 <= ptr2End && Objects.equals(oldFile.getLine(ptr1End), newFile.getLine(ptr2End)) && isEmptyOrNull(oldLists[ptr1End]) && isEmptyOrNull(newLists[ptr2End])) {
      oldLists[ptr1End] = null;
      newLists[ptr2End] = null;
      ptr1End--;
      ptr2End--;
    }

    if (ptr1 == lineRange.getLeftStart() && ptr1End == lineRange.getLeftEnd() &&
      ptr2 == lineRange.getRightStart() && ptr2End == lineRange.getRightEnd()) {
      return lineRange;
    }

    if (ptr1 > ptr1End && ptr2 > ptr2End) {
      // range is now empty
      return null;
    } else {
      return new LineRange(ptr1, ptr1End, ptr2, ptr2End);
    }
  }

  private static boolean isEmptyOrNull(List<LaneSegment> noteList) {
    return noteList == null || noteList.isEmpty();
  }

  // swaps left and right unless the side is the left one
  private static LineRange orientRange(LineRange lr, @NotNull ComparisonSide side) {
    if (side.isLeft()) {
      return lr;
    }
    return new LineRange(lr.getRightStart(), lr.getRightEnd(), lr.getLeftStart(), lr.getLeftEnd());
  }
  
  /**
   * Sums the characters of all lines; the total is compared against formattingSizeThreshold.
   */
  private static int totalLength(TextLines file) {
    int length = 0;
    for (int j = 0; j < file.size(); j++) {
      length += file.getLine(j).length();
    }
    return length;
  }

  /**
   * Builds a side's per-line note array. Entries before dstFrom and from dstTo on are copied from
   * the model. The newLength entries between them are null, or, with includeNotes, the model's
   * notes at those positions after their owners are invalidated. Example: 10 lines, range 2 to 4
   * and newLength 3 give 11 entries.
   */
  private static List<LaneSegment>[]
  createLineLists(MergedLineDiffResult model, int dstFrom, int dstTo, int newLength, boolean includeNotes, @NotNull ComparisonSide side) {
    int length = model.visibleLineCount(side);
    assertTrue(dstFrom >= 0 && dstFrom < length);
    assertTrue(dstTo >= dstFrom && dstTo <= length);
    List<LaneSegment>[] lists = newListArray(length - (dstTo - dstFrom) + newLength);
    int o = 0;
    for (int i = 0; i < dstFrom; i++) {
      int srcIndex = model.sourceIndex(i, side);
      lists[o++] = model.lineNotesAt(srcIndex);
    }
    for (int i = dstFrom; i < dstFrom + newLength; i++) {
      if (includeNotes) {
        int srcIndex = model.sourceIndex(i, side);
        List<LaneSegment> remnants = model.lineNotesAt(srcIndex);
        if (remnants != null) {
          remnants.forEach(note -> note.getOwner().invalidate());
        }
        lists[o++] = remnants;
      } else {
        lists[o++] = null;
      }
    }
    for (int i = dstTo; i < length; i++) {
      int srcIndex = model.sourceIndex(i, side);
      lists[o++] = model.lineNotesAt(srcIndex);
    }
    return lists;
  }

  /**
   * Java cannot create a generic array directly, so a raw List array is made and cast, hence the
   * suppressed warning.
   */
  @SuppressWarnings("unchecked")
  private static @NotNull List<LaneSegment>[] newListArray(int length) {
    List<LaneSegment>[] lists = new List[length];
    return lists;
  }
}
