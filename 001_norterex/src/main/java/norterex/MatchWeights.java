/*
 * Weighs a line pair with one of two fixed values. Hashes are compared first as a cheap filter,
 * then the texts, so a hash collision still counts as a mismatch; the gap weight is returned
 * unchanged.
 */
package norterex;

import java.util.Objects;

public class MatchWeights implements WeightFunction {

    private final int matchWeight, mismatchWeight, gapWeight;

    public MatchWeights(int matchWeight, int mismatchWeight, int gapWeight) {
        this.matchWeight = matchWeight;
        this.mismatchWeight = mismatchWeight;
        this.gapWeight = gapWeight;
    }

    @Override
    public int weigh(HashedLine left, HashedLine right) {
        return left.hash == right.hash && Objects.equals(left.text, right.text) ?  matchWeight : mismatchWeight;
    }

    @Override
    public int getGapWeight() {
        return gapWeight;
    }
}
