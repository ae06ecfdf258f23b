/*
 * Finds word-level matches between the single old line at oldRow and each new line. For every new
 * row, both one-line lists are tokenized with a word finder built on SkipWhitespaceFilter and
 * CamelCaseBoundaries. A DiffMatrix scored by the ScoreCalculator then yields hunks. Each hunk
 * that RangeAligner can align adds a MatchBlock spanning both whole lines with the alignment
 * score. The checkout and context-size parameters are not read here.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class WordRowMatcher implements RowLayout {
    private final ScoreCalculator scoreCalculator;
    private final RangeAligner options;

    public WordRowMatcher( RangeAligner changesDetector, WeightFunction weightFunction ) {
        this.options = changesDetector;
        this.scoreCalculator = new ScoreCalculator(weightFunction);
    }

    @Override
    public List layoutRows( List oldLines, int oldRow, List newLines, @Nullable CheckoutParams checkout, int contextWidth, int contextHeight ) {
        SkipWhitespaceFilter diffFilter = new SkipWhitespaceFilter(new CamelCaseBoundaries());
        LowerCaseWordFinder finder = new LowerCaseWordFinder(diffFilter);
        List lines = new ArrayList();
        for (int newRow = 0; newRow < newLines.size(); ++newRow) {
            // oldRow must be a valid index into oldLines, or subList throws
            // IndexOutOfBoundsException.
            List oldLineList = oldLines.subList(oldRow, oldRow + 1);
            TokenSequence oldTokens = TokenSequence.tokenize(oldLineList, finder, 0, oldLineList.size());
            List newLineList = newLines.subList(newRow, newRow + 1);
            TokenSequence newTokens = TokenSequence.tokenize(newLineList, finder, 0, newLineList.size());
            DiffMatrix matrix = DiffMatrix.build(oldTokens, newTokens, scoreCalculator);
            AlignmentHunks result = matrix.collectHunks(false, new BoundedCellSelector(null, null, null, null, false), 10);
            // A null result means no hunks for this pair, and the row adds no blocks.
            if (result == null) {
                continue;
            }
            for (DiffChunk step : result.getHunks()) {
                int position = RowLayout.middleRow(oldTokens, step, 0);
                AlignmentResult aligned = RangeAligner.alignRange(position, step, oldTokens, newTokens, options);
                // Hunks that RangeAligner cannot align add nothing.
                if (aligned == null) {
                    continue;
                }
                // Each aligned hunk adds one block, so a row can contribute several blocks with
                // the same bounds and different scores. Columns run from 0 to length - 1: an old
                // line "fooBar" ends at column 5, and an empty line ends at -1.
                lines.add(new MatchBlock(oldRow, 0, oldRow, ((String) oldLines.get(oldRow)).length() - 1, oldRow, newRow, 0,
                        newRow, ((String) newLines.get(newRow)).length() - 1, newRow, aligned.score));
            }
        }
        return lines;
    }
}
