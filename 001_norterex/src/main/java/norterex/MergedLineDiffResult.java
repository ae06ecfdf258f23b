/*
 * Builds and holds a two-sided diff as one sequence of merged lines, each common to both inputs or
 * taken from one side, stored in parallel per-merged-line arrays. create walks the change ranges
 * in list order, emitting the gap of common lines, then the range's left lines, then its right
 * lines, while recording which merged lines the left, right and unified views show. Without
 * ranges, all left lines are followed by all right lines. The three LineView classes and the
 * accessors translate view indices through those index arrays into the shared arrays.
 * withAnnotations reuses every array of an existing result and rebuilds only the per-line
 * annotations.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diff results model two sides with metadata.
 * <p>
 * Each visible line, called merged line, is either
 * (a) a common line,
 * (b) a line taken from the left side, or
 * (c) a line taken from the right side.
 * <p>
 * The left, right and unified views map their line indices to merged line indices.
 */
@SuppressWarnings("pmd:TooManyMethods")
public class MergedLineDiffResult {

    /**
     * Shared zero-length result that annotation lookups return in place of null, both here and in
     * the LineView classes.
     */
    static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Mapping of left view line indices to merged line indices.
     */
    final int[] leftIndexes;
    /**
     * Mapping of right view line indices to merged line indices.
     */
    final int[] rightIndexes;
    /**
     * Mapping of unified view line indices to merged line indices.
     */
    final int[] unifiedIndexes;

    /**
     * Number of visible lines for the left origin.
     */
    final int leftLineCount;
    /**
     * Number of visible lines for the right origin.
     */
    final int rightLineCount;


    /**
     * The lines for the unified side.
     */
    final String[] unifiedTexts;
    /**
     * For each merged line, the zero-based line index in the left input, or -1 for lines taken
     * only from the right; rightLineNumbers is the mirror image.
     */
    final int[] leftLineNumbers;
    final int[] rightLineNumbers;
    /**
     * Flags for each merged line, see {@link LineOrigin}.
     */
    private final byte[] origins;
    /**
     * For each merged line, the text used by the left and right views. For lines from only one
     * side both arrays hold the same string, so a lookup by either side finds it.
     */
    final String[] leftTexts;
    final String[] rightTexts;
    /**
     * For each merged line, one style per character of the matching text, as checkLengths asserts
     * in the constructor.
     */
    private final StyleKind[][] leftFragments;
    private final StyleKind[][] rightFragments;
    /**
     * The LineRange that produced each merged line; null for common lines, and for every line when
     * create is given no ranges.
     */
    private final LineRange[] blocks;
    /**
     * Notes copied from the input for lines inside a range and null elsewhere; create throws if a
     * common line carries a note.
     */
    private final List[] lineNotes;
    /**
     * The annotations for each merged line in the left version, or null.
     */
    @Nullable
    final Object[][] leftAnnotations;
    /**
     * The annotations for each merged line in the right version, or null.
     */
    @Nullable
    final Object[][] rightAnnotations;
    /**
     * The line ending reported by LineEndings.commonLineEnding for each side, stored as is even
     * when null; the newline fallback in create applies only to separators it appends.
     */
    @Nullable
    private final String leftLineSeparator;
    @Nullable
    private final String rightLineSeparator;
    @NotNull
    private final Language settings;

    /**
     * Builds the merged lines from both inputs, their per-line styles and notes, the optional
     * change ranges, and the added and removed edits used for annotations. Preconditions are
     * checked by assertions: each side has at least one line, its last line has no separator, and
     * its styles and notes arrays match its line count. For each range, the gap before it must
     * hold at least as many left lines as right lines.
     */
    @SuppressWarnings("pmd:CognitiveComplexity")
    public static MergedLineDiffResult create(
            @NotNull
            final TextLines left,
            @NotNull
            final TextLines right,
            @NotNull
            final StyleKind[][] leftStyles,
            @NotNull
            final StyleKind[][] rightStyles,
            @Nullable
            final List ranges,
            @NotNull
            final List[] leftNotes,
            @NotNull
            final List[] rightNotes,
            @NotNull
            final Language settings,
            @NotNull
            final EditSet edits) {
        Assertions.assertTrue(left.size() >= 1
                && !LineEndingType.hasLineSeparator(left.getLine(left.size() - 1)));
        Assertions.assertTrue(right.size() >= 1
                && !LineEndingType.hasLineSeparator(right.getLine(right.size() - 1)));
        Assertions.assertTrue(left.size() == leftStyles.length);
        Assertions.assertTrue(left.size() == leftNotes.length);
        Assertions.assertTrue(right.size() == rightStyles.length);
        Assertions.assertTrue(right.size() == rightNotes.length);
        // Whether a side's last line is empty decides whether that line is hidden from the unified
        // view.
        final int lastLeft = left.size() - 1;
        final boolean leftLastEmpty = left.getLine(lastLeft).isEmpty();
        final int lastRight = right.size() - 1;
        final boolean rightLastEmpty = right.getLine(lastRight).isEmpty();
        final String lcommon = LineEndings.commonLineEnding(left);
        final String rcommon = LineEndings.commonLineEnding(right);
        // Example: a final left line "x" placed before right lines becomes "x" followed by this
        // separator in the unified text.
        final String lseparate = lcommon == null ? "\n" : lcommon; // default line ending to use
        final String rseparate = rcommon == null ? "\n" : rcommon; // default line ending to use
        // All of these lists grow by one entry per merged line, except the three index lists,
        // which collect only the merged indices each view shows.
        final List origins = new ArrayList<>();
        final List ltexts = new ArrayList<>(left.size());
        final List rtexts = new ArrayList<>(right.size());
        final List utexts = new ArrayList<>(right.size());
        final List<Integer> lindexes = new ArrayList<>();
        final List<Integer> rindexes = new ArrayList<>();
        final List<Integer> uindexes = new ArrayList<>();
        final List<Integer> llines = new ArrayList<>();
        final List<Integer> rlines = new ArrayList<>();
        final List blocks = new ArrayList<>(right.size());
        final List notes = new ArrayList<>();
        final List lstyles = new ArrayList<>();
        final List rstyles = new ArrayList<>();
        // Each flag lowers that side's stored line count by one. skipLastLeft is set when the
        // final left line is kept out of the unified view; skipLastRight comes from the last
        // keepLastRight decision.
        boolean skipLastLeft = false;
        boolean skipLastRight = false;
        if (ranges != null) {
            // process lined textDiff
            int lto = -1;
            int rto = -1;
            int lcurrent = 0;
            int rcurrent = 0;
            int mcurrent = 0;
            for (final Object elem : ranges) {
                final LineRange range = (LineRange) elem;
                final int lfrom = range.getLeftStart();
                final int lhigh = range.getLeftEnd();
                final int rfrom = range.getRightStart();
                final int rhigh = range.getRightEnd();
                // add common lines
                int cl = lto + 1;
                int cr = rto + 1;
                while (cr < rfrom) {
                    Assertions.assertTrue(cl < lfrom);
                    lindexes.add(mcurrent);
                    rindexes.add(mcurrent);
                    uindexes.add(mcurrent);
                    mcurrent++;
                    origins.add(LineOrigin.common);
                    final String lt = left.getLine(cl);
                    final String rt = right.getLine(cr);
                    ltexts.add(lt);
                    rtexts.add(rt);
                    // A common line here always precedes a range, so it is never the last unified
                    // line and must already end with a separator; the unified view uses the right
                    // text.
                    utexts.add(checkLine(rt, true));
                    // should we check whether lt.equals(rt)?
                    if (leftNotes[lcurrent] != null || rightNotes[rcurrent] != null) {
                        throw new LocalizedException("inner-blocks-null-1;leftIndex=" + lcurrent
                                + ";rightIndex=" + rcurrent + ";leftSize=" + left.size()
                                + ";rightSize=" + right.size() + ";lastLeftTo=" + lto
                                + ";lastRightTo=" + rto);
                    }
                    blocks.add(null);
                    notes.add(null);
                    lstyles.add(leftStyles[cl]);
                    rstyles.add(rightStyles[cr]);
                    llines.add(lcurrent++);
                    rlines.add(rcurrent++);
                    cr++;
                    cl++;
                }
                // print0 is true when both inputs end with an empty line. The final empty left
                // line is then counted in the left view but left out of the unified view.
                final boolean print0 = leftLastEmpty && rightLastEmpty;
                // add lines from left
                for (int l = lfrom; l <= lhigh; l++) {
                    final boolean end = l == lastLeft;
                    lindexes.add(mcurrent);
                    if (end && print0) {
                        skipLastLeft = true;
                    } else {
                        uindexes.add(mcurrent);
                    }
                    mcurrent++;
                    origins.add(LineOrigin.left);
                    final String t = left.getLine(l);
                    ltexts.add(t);
                    rtexts.add(t);
                    // The separator is stripped when this is the last left line and the range's
                    // right part starts past the last right line, because nothing can follow it in
                    // the unified text. Otherwise a missing separator is appended.
                    utexts.add(lineWithSeparator(t, end && rfrom > lastRight, lseparate));
                    blocks.add(range);
                    notes.add(leftNotes[l]);
                    final StyleKind[] styles = leftStyles[l];
                    lstyles.add(styles);
                    rstyles.add(styles);
                    llines.add(lcurrent++);
                    rlines.add(-1);
                }
                // The final right line is kept out of the unified view only when both sides end
                // empty and the last unified line so far has no separator. This value is
                // recomputed for every range, so the last range decides skipLastRight.
                final boolean keepLastRight = !print0 || uindexes.isEmpty() || LineEndingType.hasLineSeparator(
                        (String) utexts.get(uindexes.getLast()));
                skipLastRight = !keepLastRight;
                // add lines from right
                for (int r = rfrom; r <= rhigh; r++) {
                    final boolean end = r == lastRight;
                    rindexes.add(mcurrent);
                    if (r < lastRight || keepLastRight) {
                        uindexes.add(mcurrent);
                    }
                    mcurrent++;
                    origins.add(LineOrigin.right);
                    final String t = right.getLine(r);
                    ltexts.add(t);
                    rtexts.add(t);
                    // A right line's unified text loses its separator when it is the last right
                    // line and the range's left part reaches the last left line.
                    utexts.add(lineWithSeparator(t, end && lhigh >= lastLeft, rseparate));
                    blocks.add(range);
                    notes.add(rightNotes[r]);
                    final StyleKind[] styles = rightStyles[r];
                    lstyles.add(styles);
                    rstyles.add(styles);
                    llines.add(-1);
                    rlines.add(rcurrent++);
                }
                // Remembers where this range ends, so the next gap of common lines starts right
                // after it.
                lto = lhigh;
                rto = rhigh;
            }
            // add trailing common lines
            int cl = lcurrent;
            int cr = rcurrent;
            while (cl <= lastLeft && cr <= lastRight) {
                lindexes.add(mcurrent);
                uindexes.add(mcurrent);
                rindexes.add(mcurrent);
                mcurrent++;
                origins.add(LineOrigin.common);
                final String lt = left.getLine(cl);
                final String rt = right.getLine(cr);
                if (leftNotes[cl] != null || rightNotes[cr] != null) {
                    throw new LocalizedException(
                            "inner-blocks-null-2;leftIndex=" + cl + ";rightIndex=" + cr
                                    + ";leftSize=" + left.size() + ";rightSize=" + right.size()
                                    + ";lastLeftTo=" + lto + ";lastRightTo=" + rto);
                }
                ltexts.add(lt);
                rtexts.add(rt);
                utexts.add(checkLine(rt, cr < right.size() - 1));
                lstyles.add(leftStyles[cl]);
                rstyles.add(rightStyles[cr]);
                llines.add(cl++);
                rlines.add(cr++);
                blocks.add(null);
                notes.add(null);
            }
        } else {
            // Without ranges, the whole left input is shown as removed and the whole right input
            // as added, with all left lines first.
            int current = 0;
            // trivial means the right input is a single empty line. Every left line then stays in
            // the unified view and the last one loses its separator, so it ends the unified text;
            // keepLastRight turns false, so the empty right line is left out.
            final boolean trivial = right.size() < 2 && rightLastEmpty;
            // process whole document
            for (int lcurrent = 0; lcurrent < left.size(); lcurrent++) {
                final String t = left.getLine(lcurrent);
                final boolean end = lcurrent == lastLeft;
                lindexes.add(current);
                // Otherwise a final empty left line is hidden from the unified view, and every
                // other left line gets a separator so the right lines can follow.
                if (end && leftLastEmpty && !trivial) {
                    skipLastLeft = true;
                } else {
                    uindexes.add(current);
                }
                current++;
                origins.add(LineOrigin.left);
                ltexts.add(t);
                rtexts.add(t);
                utexts.add(lineWithSeparator(t, end && trivial, lseparate));
                final StyleKind[] styles = leftStyles[lcurrent];
                lstyles.add(styles);
                rstyles.add(styles);
                llines.add(lcurrent);
                rlines.add(-1);
                blocks.add(null);
                notes.add(null);
            }
            final boolean keepLastRight = !trivial || uindexes.isEmpty() || LineEndingType.hasLineSeparator(
                    (String) utexts.get(uindexes.getLast()));
            skipLastRight = !keepLastRight;
            for (int rcurrent = 0; rcurrent < right.size(); rcurrent++) {
                final String t = right.getLine(rcurrent);
                rindexes.add(current);
                if (rcurrent < lastRight || keepLastRight) {
                    uindexes.add(current);
                }
                current++;
                origins.add(LineOrigin.right);
                ltexts.add(t);
                rtexts.add(t);
                // Right lines are copied unchanged; each one except the last must already end with
                // a separator, as asserted.
                utexts.add(checkLine(t, rcurrent < right.size() - 1));
                final StyleKind[] styles = rightStyles[rcurrent];
                lstyles.add(styles);
                rstyles.add(styles);
                rlines.add(rcurrent);
                llines.add(-1);
                blocks.add(null);
                notes.add(null);
            }
        }
        // now flatten the lists
        final byte[] corigins = new byte[origins.size()];
        for (int i = 0; i < origins.size(); i++) {
            corigins[i] = ((LineOrigin) origins.get(i)).code;
        }
        // Throws unless every unified line, taken in view order, ends with a separator except the
        // last one, which must not.
        checkSeparators(uindexes, utexts, lindexes.size(), rindexes.size());
        // Example: a left view of 5 lines whose final empty line is hidden from the unified view
        // gets a stored left count of 4.
        final int lcount = lindexes.size() - (skipLastLeft ? 1 : 0);
        final int rcount = rindexes.size() - (skipLastRight ? 1 : 0);
        final int[] l = toIntArray(lindexes);
        final int[] r = toIntArray(rindexes);
        // Added edits are keyed by left view index and removed edits by right view index; each is
        // mapped onto merged lines.
        final Object[][] lannotations =
                buildAnnotations(edits.getAdded(), l, origins.size(), edits.getLabelSupplier());
        final Object[][] rannotations =
                buildAnnotations(edits.getRemoved(), r, origins.size(), edits.getLabelSupplier());
        return new MergedLineDiffResult(l, r, toIntArray(uindexes), lcount, rcount, corigins,
                (String[]) ltexts.toArray(String[]::new), (String[]) rtexts.toArray(String[]::new),
                (String[]) utexts.toArray(String[]::new), llines.stream()
                .mapToInt(Integer::intValue)
                .toArray(), rlines.stream()
                .mapToInt(Integer::intValue)
                .toArray(), (StyleKind[][]) lstyles.toArray(StyleKind[][]::new),
                (StyleKind[][]) rstyles.toArray(StyleKind[][]::new),
                (LineRange[]) blocks.toArray(LineRange[]::new), (List[]) notes.toArray(List[]::new),
                lannotations, rannotations, lcommon, rcommon, settings);
    }

    /**
     * Returns a new result that shares every array of current, including its index maps and texts,
     * with the annotations rebuilt from the given edits; current itself is not modified.
     */
    public static MergedLineDiffResult withAnnotations(final MergedLineDiffResult current, final EditSet edits) {
        final Object[][] lannotations =
                buildAnnotations(edits.getAdded(), current.leftIndexes, current.origins.length,
                        edits.getLabelSupplier());
        final Object[][] rannotations =
                buildAnnotations(edits.getRemoved(), current.rightIndexes, current.origins.length,
                        edits.getLabelSupplier());
        return new MergedLineDiffResult(current.leftIndexes, current.rightIndexes, current.unifiedIndexes,
                current.leftLineCount, current.rightLineCount, current.origins, current.leftTexts,
                current.rightTexts, current.unifiedTexts, current.leftLineNumbers,
                current.rightLineNumbers, current.leftFragments, current.rightFragments,
                current.blocks, current.lineNotes, lannotations, rannotations,
                current.leftLineSeparator, current.rightLineSeparator, current.settings);
    }

    /**
     * Asserts that the index maps are no longer than the merged line count, that each
     * per-merged-line array has exactly that length (the annotations may be null), and that each
     * text has one style per character. The arrays are stored without copying.
     */
    @SuppressWarnings("pmd:TooManyArguments")
    private MergedLineDiffResult(
            final int[] leftIndexes,
            final int[] rightIndexes,
            final int[] unifiedIndexes,
            final int leftLineCount,
            final int rightLineCount,
            final byte[] origins,
            final String[] leftTexts,
            final String[] rightTexts,
            final String[] unifiedTexts,
            final int[] leftLineNumbers,
            final int[] rightLineNumbers,
            final StyleKind[][] leftFragments,
            final StyleKind[][] rightFragments,
            final LineRange[] blocks,
            final List[] lineNotes,
            @Nullable
            final Object[][] leftAnnotations,
            @Nullable
            final Object[][] rightAnnotations,
            @Nullable
            final String leftLineSeparator,
            @Nullable
            final String rightLineSeparator,
            @NotNull
            Language settings) {
        Assertions.assertTrue(leftIndexes.length <= origins.length);
        Assertions.assertTrue(rightIndexes.length <= origins.length);
        Assertions.assertTrue(unifiedIndexes.length <= origins.length);
        Assertions.assertTrue(origins.length == leftTexts.length);
        Assertions.assertTrue(origins.length == rightTexts.length);
        Assertions.assertTrue(origins.length == leftLineNumbers.length);
        Assertions.assertTrue(origins.length == rightLineNumbers.length);
        Assertions.assertTrue(origins.length == leftFragments.length);
        Assertions.assertTrue(origins.length == rightFragments.length);
        Assertions.assertTrue(origins.length == lineNotes.length);
        Assertions.assertTrue(leftAnnotations == null || origins.length == leftAnnotations.length);
        Assertions.assertTrue(
                rightAnnotations == null || origins.length == rightAnnotations.length);
        checkLengths(rightTexts, rightFragments);
        checkLengths(leftTexts, leftFragments);
        this.leftIndexes = leftIndexes;
        this.rightIndexes = rightIndexes;
        this.unifiedIndexes = unifiedIndexes;
        this.leftLineCount = leftLineCount;
        this.rightLineCount = rightLineCount;
        this.origins = origins;
        this.leftTexts = leftTexts;
        this.rightTexts = rightTexts;
        this.unifiedTexts = unifiedTexts;
        this.leftLineNumbers = leftLineNumbers;
        this.rightLineNumbers = rightLineNumbers;
        this.leftFragments = leftFragments;
        this.rightFragments = rightFragments;
        this.blocks = blocks;
        this.lineNotes = lineNotes;
        this.leftAnnotations = leftAnnotations;
        this.rightAnnotations = rightAnnotations;
        this.leftLineSeparator = leftLineSeparator;
        this.rightLineSeparator = rightLineSeparator;
        this.settings = settings;
    }

    /**
     * Number of merged lines, which can exceed the size of any single view.
     */
    public int size() {
        return origins.length;
    }

    /**
     * Counts every index in the side's view, including a final line hidden from the unified view,
     * whereas leftLineCount and rightLineCount leave that line out.
     */
    public int lineCount(@NotNull
    final ComparisonSide side) {
        return side.isLeft() ? leftIndexes.length : rightIndexes.length;
    }

    /**
     * Looks up the input line index of a merged line, which is -1 if that side lacks the line.
     */
    public int lineNumber(final int merged, @NotNull
    final ComparisonSide origin) {
        return (origin.isLeft() ? leftLineNumbers : rightLineNumbers)[merged];
    }

    /**
     * The argument is used directly as a merged line index; the result is null for common lines.
     */
    public LineRange blockAt(final int rightIndex) {
        return blocks[rightIndex];
    }

    public List lineNotesAt(final int rightIndex) {
        return lineNotes[rightIndex];
    }

    @NotNull
    public String lineText(final int merged, @NotNull
    final ComparisonSide origin) {
        return (origin.isLeft() ? leftTexts : rightTexts)[merged];
    }

    /**
     * A missing annotation table and a missing entry both give EMPTY_ARRAY, never null.
     */
    @NotNull
    public Object[] annotationsAt(final int merged, @NotNull
    final ComparisonSide origin) {
        Object[][] all = origin.isLeft() ? leftAnnotations : rightAnnotations;
        Object[] annotations = all == null ? null : all[merged];
        if (annotations == null) {
            annotations = EMPTY_ARRAY;
        }
        return annotations;
    }

    /**
     * For lines from only one side, both arrays hold the same styles.
     */
    public StyleKind[] fragmentsAt(final int merged, final boolean left) {
        return left ? leftFragments[merged] : rightFragments[merged];
    }

    /**
     * Translates a view line index on the given side into its merged line index.
     */
    public int sourceIndex(final int merged, @NotNull
    final ComparisonSide origin) {
        return (origin.isLeft() ? leftIndexes : rightIndexes)[merged];
    }

    /**
     * The merged line index of the given unified view line.
     */
    public int unifiedIndexAt(final int leftIndex) {
        return unifiedIndexes[leftIndex];
    }

    /**
     * The view line index of the passed merged line index on the given side.
     * <p>
     * If the merged line is not shown on that side, the nearest view line before or after it
     * is returned, limited to the valid range.
     */
    public int adjacentIndex(final int origIndex, @NotNull
    final ComparisonSide side, final boolean before) {
        return searchIndex(side.isLeft() ? leftIndexes : rightIndexes, origIndex, before);
    }

    public int unifiedAdjacentIndex(final int origIndex, final boolean before) {
        return searchIndex(unifiedIndexes, origIndex, before);
    }

    public int visibleLineCount(@NotNull
    final ComparisonSide side) {
        return side.isLeft() ? leftIndexes.length : rightIndexes.length;
    }

    /**
     * Collects the texts of the side's view lines, in view order, into a new list.
     */
    public List textsFor(@NotNull
    final ComparisonSide side) {
        return selectTexts(side.isLeft() ? leftTexts : rightTexts,
                side.isLeft() ? leftIndexes : rightIndexes);
    }

    /**
     * Each call creates a new view that reads this result's arrays directly.
     */
    public LineView viewFor(@NotNull
    final ComparisonSide side) {
        return side.isLeft() ? new LeftLineView(this) : new RightLineView(this);
    }

    public LineView unifiedView() {
        return new UnifiedLineView(this);
    }

    @Nullable
    public String getLeftLineSeparator() {
        return leftLineSeparator;
    }

    @Nullable
    public String getRightLineSeparator() {
        return rightLineSeparator;
    }

    @NotNull
    public Language getLanguage() {
        return settings;
    }

    private List selectTexts(final String[] texts, final int[] indexes) {
        final List ret = new ArrayList<>();
        for (final int i : indexes) {
            ret.add(texts[i]);
        }
        return ret;
    }

    /**
     * With single false, appends separate to a line that lacks a separator; with single true,
     * strips the separator suffix so the line can end the unified text. Example: "ab" gives "ab"
     * plus separate, while "ab" ending in CR LF with single true gives "ab".
     */
    private static String lineWithSeparator(final String line, final boolean single,
            final String separate) {
        final boolean hasSeparator = LineEndingType.hasLineSeparator(line);
        if (!single) {
            return hasSeparator ? line : line + separate;
        }
        return hasSeparator
                ? line.substring(0, line.length() - Assertions.requireNotNull(
                LineEndingType.findLineSeparatorSuffix(line)).length()) : line;
    }

    /**
     * Returns the line unchanged after asserting that it ends with a separator exactly when append
     * is true.
     */
    private static String checkLine(final String line, final boolean append) {
        Assertions.assertTrue(LineEndingType.hasLineSeparator(line) == append);
        return line;
    }

    /**
     * Relies on both arrays having the same length, which the constructor asserts before calling
     * this.
     */
    private static void checkLengths(final String[] array, final StyleKind[][] fragments) {
        for (int i = 0; i < array.length; i++) {
            Assertions.assertTrue(array[i].length() == fragments[i].length);
        }
    }

    /**
     * Spreads edit entries from view indices onto merged indices. Each key of probes is a view
     * line index, mapped through mapping, and its list becomes that merged line's annotations;
     * merged lines without an entry stay null. Example: key 2 with mapping [0, 3, 5] fills slot 5.
     * An empty map gives null, which readers treat as no annotations.
     */
    @Nullable
    private static Object[][] buildAnnotations(final Map probes, final int[] mapping,
            final int size, @NotNull
    final Supplier labels) {
        if (probes.isEmpty()) {
            return null;
        }
        try {
            final Object[][] ret = new Object[size][];
            for (final Integer probe : (Set<Integer>) probes.keySet()) {
                ret[mapping[probe]] = ((List) probes.get(probe)).toArray();
            }
            return ret;
        } catch (final ArrayIndexOutOfBoundsException e) {
            throw new LocalizedException(".2, " + e.getMessage(),
                    ".2, " + e.getMessage() + "\n" + labels.get());
        }
    }

    private static int[] toIntArray(final List<Integer> indexes) {
        final int[] ret = indexes.stream()
                .mapToInt(Integer::intValue)
                .toArray();
        for (int i = 1; i < ret.length; i++) {
            Assertions.assertTrue(ret[i - 1] < ret[i]);
        }
        return ret;
    }

    /**
     * Binary search for value in the strictly increasing indexes; a hit returns its position. On a
     * miss, before true gives the insertion point and false gives the position just below it, both
     * clamped into the array. Example: indexes [0, 2, 5] with value 3 give 2 when before is true
     * and 1 when false; value 6 with before true gives 3, clamped to 2. An empty array yields 0.
     */
    private static int searchIndex(final int[] indexes, final int value, final boolean before) {
        int ret = Arrays.binarySearch(indexes, value);
        if (ret < 0) {
            ret = Math.max(0, -(ret + 1) - (before ? 0 : 1));
        }
        return Math.max(0, Math.min(ret, indexes.length - 1));
    }

    /**
     * assembled holds merged indices in unified order, utexts is indexed by merged index, and
     * lsize and rsize only feed the error message.
     */
    private static void checkSeparators(final List assembled, final List utexts, final int lsize,
            final int rsize) {
        for (int i = 0; i < assembled.size(); i++) {
            final String t = (String) utexts.get((Integer) assembled.get(i));
            if (i < assembled.size() - 1 != LineEndingType.hasLineSeparator(t)) {
                throw new LocalizedException("unified-line-separator.2;i=" + i + ";size="
                        + assembled.size() + ";leftSize=" + lsize + ";rightSize=" + rsize);
            }
        }
    }
}
