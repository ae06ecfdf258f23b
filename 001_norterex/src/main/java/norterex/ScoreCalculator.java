/*
 * Fills one cell of a local-alignment score matrix from its three neighbours, clamping the score
 * at zero and recording every move that reaches it.
 */
package norterex;

public class ScoreCalculator implements CellCalculator {

    private final WeightFunction costModel;

    public ScoreCalculator(WeightFunction costModel) {
        this.costModel = costModel;
    }

    @Override
    public int score(String firstLine, String secondLine, int score, int direction) {
        Assertions.assertTrue(score == -1 || direction == -1);
        return 0;
    }


    @Override
    public void fill(HashedLine a, HashedLine b, int i, int j, int diagonal, int top, int left, CellResult result) {
        var cameFromDiag = diagonal + costModel.weigh(a, b);
        var cameFromTop = top + costModel.getGapWeight();
        var cameFromLeft = left + costModel.getGapWeight();

        // Example with diagonal 5, weight 2, top 6, left 7 and gap weight -1: the candidates are
        // 7, 5 and 6, so the score is 7 and the direction is 8. Ties set several bits, such as 10
        // for diagonal and left. All-negative candidates give score 0 and direction 0.
        var res = Math.max(0, Math.max(cameFromDiag, Math.max(cameFromTop, cameFromLeft)));

        result.score = res;
        // direction bits: 8 = diagonal, 4 = top, 2 = left
        result.direction = (byte) (
                (cameFromDiag == res ? 8 : 0)
                        | (cameFromTop == res ? 4 : 0)
                        | (cameFromLeft == res ? 2 : 0)
        );
    }
}
