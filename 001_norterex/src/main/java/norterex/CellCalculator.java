/*
 * Computes matrix scores: border cells from raw strings and indexes, inner cells from hashed lines
 * and the three neighbours' scores, writing into a reused result.
 */
package norterex;

public interface CellCalculator {

    int score(String left, String right, int leftIndex, int rightIndex);
    void fill(HashedLine leftLine, HashedLine rightLine, int leftIndex, int rightIndex, int cornerScore, int horizontalScore, int verticalScore, CellResult result);
}
