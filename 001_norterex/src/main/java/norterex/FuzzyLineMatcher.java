package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Matches one row against each row of the other text as a whole line: the similarity is the share
 * of characters that the two trimmed lines have in common, in order. Blank lines match nothing.
 */
public class FuzzyLineMatcher implements RowLayout {
    /**
     * Compared with >=, so 0 matches every nonblank row and any value above 1 matches none.
     */
    private final double minSimilarity;

    public FuzzyLineMatcher(double minSimilarity) {
        this.minSimilarity = minSimilarity;
    }

    /**
     * Rows that have at least half of their characters in common match.
     */
    @NotNull
    public static FuzzyLineMatcher createDefault() {
        return new FuzzyLineMatcher(0.5);
    }

    @Override
    public List layoutRows( List oldLines, int oldRow, List newLines, @Nullable CheckoutParams checkout, int contextWidth, int contextHeight ) {
        List blocks = new ArrayList();
        // Block columns refer to the untrimmed lines, while the similarity is computed on the
        // trimmed text.
        String oldLine = (String) oldLines.get(oldRow);
        String oldText = oldLine.trim();
        if (oldText.isEmpty()) {
            return blocks;
        }
        for (int newRow = 0; newRow < newLines.size(); ++newRow) {
            String newLine = (String) newLines.get(newRow);
            String newText = newLine.trim();
            if (newText.isEmpty()) {
                continue;
            }
            double similarity = similarity(oldText, newText);
            if (similarity >= this.minSimilarity) {
                // Each block spans the whole rows, from column 0 to the last character.
                blocks.add(new MatchBlock(oldRow, 0, oldRow, oldLine.length() - 1, oldRow, newRow, 0,
                        newRow, newLine.length() - 1, newRow, similarity));
            }
        }
        return blocks;
    }

    /**
     * Twice the length of the longest common subsequence over both lengths, from 0 for nothing in
     * common to 1 for equal texts; e.g. "abcd" and "abxd" give 0.75.
     */
    static double similarity(@NotNull String text1, @NotNull String text2) {
        // Only two rows of the subsequence table are kept; after each outer pass previous holds
        // the row for i.
        int[] previous = new int[text2.length() + 1];
        int[] current = new int[text2.length() + 1];
        for (int i = 1; i <= text1.length(); i++) {
            for (int j = 1; j <= text2.length(); j++) {
                current[j] = text1.charAt(i - 1) == text2.charAt(j - 1)
                        ? previous[j - 1] + 1
                        : Math.max(previous[j], current[j - 1]);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        // Two empty texts give 0/0, which is NaN; layoutRows never passes blank text.
        return 2.0 * previous[text2.length()] / (text1.length() + text2.length());
    }
}
