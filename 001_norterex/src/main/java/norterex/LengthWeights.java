/*
 * Weighs two equal lines by the line's length and two unequal lines by minus the longer length, so
 * "abc" against "abcd" gives -4. The gap weight is fixed at construction.
 */
package norterex;

import java.util.Objects;

public class LengthWeights implements WeightFunction {

    private final int gapWeight;

    public LengthWeights(int gapWeight) {
        this.gapWeight = gapWeight;
    }

    @Override
    public int weigh(HashedLine left, HashedLine right) {
        return left.hash == right.hash && Objects.equals(left.text, right.text) ? left.length : -Math.max(left.length, right.length);
    }

    @Override
    public int getGapWeight() {
        return gapWeight;
    }
}
