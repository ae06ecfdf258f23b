/*
 * Computes one owner's rank from an optional override and from upper and lower bounds that other
 * rankings push in through propagate. Each change to an input calls recompute, which takes the
 * smaller of the override and the upper bound and falls back to the lower bound only when neither
 * is set. Integer.MAX_VALUE stands for no rank. previousValue is set by savePrevious, and by
 * recompute only while it is still MAX_VALUE.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Ranking {

    private final Object owner;

    private int value;
    private int previousValue;

    /**
     * The upper bound only ever falls and the lower bound only ever rises, since propagate moves
     * each in one direction and nothing resets them.
     */
    private int upperBound;
    private int lowerBound;

    @Nullable
    private Integer override;

    public Ranking(Object owner) {
        this.owner = owner;

        value = Integer.MAX_VALUE;
        previousValue = Integer.MAX_VALUE;

        upperBound = Integer.MAX_VALUE;
        // Negative MAX_VALUE rather than MIN_VALUE; recompute treats it as "no lower bound" and
        // ignores it.
        lowerBound = -Integer.MAX_VALUE;
    }

    @Override
    public String toString() {
        return owner.toString() + "=" + value;
    }

    public int getValue() {
        return value;
    }

    public int getPreviousValue() {
        return previousValue;
    }

    public void savePrevious() {
        previousValue = value;
    }

    @Nullable
    public Integer getOverride() {
        return override;
    }

    public void setOverride(@Nullable Integer override) {
        // An equal override skips recompute; Objects.equals also treats two nulls as equal.
        if (Objects.equals(this.override, override)) {
            return;
        }

        this.override = override;
        recompute();
    }

    public void propagate(@NotNull Ranking to, int r, boolean u) {
        // MAX_VALUE means the source has no rank, so nothing is propagated.
        if (r == Integer.MAX_VALUE) {
            return;
        }

        // u selects the bound: true lowers the target's upper bound when r is smaller, and false
        // raises its lower bound when r is larger. Either change recomputes only the target.
        if (u) {
            if (to.upperBound > r) {
                to.upperBound = r;
                to.recompute();
            }
        } else {
            if (to.lowerBound < r) {
                to.lowerBound = r;
                to.recompute();
            }
        }
    }

    private void recompute() {
        int v = override != null ? override : Integer.MAX_VALUE;
        if (upperBound < v) {
            v = upperBound;
        }

        int v2;
        // The lower bound is a fallback, not a clamp. With upper bound 2 and lower bound 4 the
        // value is 2; with no override, no upper bound and lower bound 4 it is 4.
        if (v != Integer.MAX_VALUE) {
            v2 = v;
        } else if (lowerBound != -Integer.MAX_VALUE) {
            v2 = lowerBound;
        } else {
            v2 = Integer.MAX_VALUE;
        }

        if (value == v2) {
            return;
        }

        // The old value is recorded only while previousValue is still MAX_VALUE: a change from 5
        // to 3 stores 5, and a following change to 2 leaves it at 5 until savePrevious.
        if (previousValue == Integer.MAX_VALUE) {
            previousValue = value;
        }
        value = v2;
    }

}
