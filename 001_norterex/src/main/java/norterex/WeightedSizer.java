package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Splits a length among items, each no smaller than its own size, with a fixed spacing between
 * neighbours, and hands out the space beyond that by weight.
 */
public abstract class WeightedSizer {

    private final int spacing;

    @NotNull
    protected abstract List getItems();
    protected abstract int getSize(@NotNull Object item);
    protected abstract int getWeight(@NotNull Object item);
    protected abstract void setSize(@NotNull Object item, int size);

    protected WeightedSizer(int spacing) {
        this.spacing = spacing;
        // The spacing must be positive, so a DPI factor of 0 would fail here.
        Assertions.assertTrue(spacing > 0);
    }

    public int getMinimumSize() {
        List items = getItems();
        if (items.isEmpty()) {
            return 0;
        }
        int result = 0;
        for (Object item : items) {
            result += getSize(item);
        }
        // n items have n - 1 gaps; three items of 10 with spacing 3 need 36.
        return result + (items.size() - 1) * this.spacing;
    }

    public int[] distribute(int targetSize) {
        List items = getItems();
        if (items.isEmpty()) {
            return new int[0];
        }

        int[] minimalSizes = getSizes(items);   // per item
        int minTotalSize = sum(minimalSizes);   // for all items
        int dividerSpace = (minimalSizes.length - 1) * this.spacing;       // without borders
        // A target smaller than the minimum is not honoured; the result then adds up to more than
        // the target, less the dividers.
        int effectiveTargetSize = Math.max(minTotalSize, targetSize - dividerSpace);

        int pixelsLeft = effectiveTargetSize - minTotalSize;
        Assertions.assertTrue(pixelsLeft >= 0);
        if (pixelsLeft == 0) {
            return minimalSizes;
        }

        // There is room for enlargements. We know that none of the controls will fall below their
        // minimal size, and they will be evenly dimensioned if all weights are even.
        int totalWeight = getTotalWeight(items);
        // While all items show a non-negative weight three alternatives can occur:
        //   a) all weights have the same, non-negative value -> distribute the additional
        //      width equally
        //   b) at least one weight has a positive value -> distribute according to those values
        //   c) all weights have a zero value -> distribute the additional width equally
        boolean evenly = false;
        // When every weight is 0, each item counts as weight 1, so the extra space is split
        // evenly.
        if (totalWeight == 0) {
            evenly = true;
            totalWeight = items.size();
        }
        // The weights denote how much a widget wishes to grow, when there is more space
        // available. But we have to start with the minimum sizes.
        int[] sizes = new int[minimalSizes.length];
        int sumSizes = 0;
        int rest = effectiveTargetSize;
        // Items pushed up to their minimum take more than their share, so the overshoot comes off
        // the amount being split and the pass repeats. Example: target 100, minima {50, 10},
        // weights {1, 1}: the first pass gives {50, 50}, which fits exactly.
        do {
            sumSizes = 0;
            for (int i = 0; i < minimalSizes.length; i++) {
                Object item = items.get(i);
                int weight = evenly ? 1 : getCheckedWeight(item);
                sizes[i] = Math.max((rest * weight) / totalWeight, minimalSizes[i]);
                sumSizes += sizes[i];
            }
            if (sumSizes == effectiveTargetSize) {
                return sizes;
            }
            if (sumSizes < effectiveTargetSize) {
                break;
            }
            rest -= sumSizes - effectiveTargetSize;
        }
        while (rest > 0);

        // The accumulated rounding error has shown to be involved. We try to distribute the
        // remaining pixels to the sizes evenly. For this we estimate the target size in pixels for
        // each widget taking into account the weights, and compare it with the actual size
        // determined so far. Those items that are closest to their theoretical targets will receive
        // one more pixel, until the overall correct size is reached.
        int outOfAllocatedSpace = effectiveTargetSize - sumSizes;
        // Flooring by integer division leaves fewer pixels short than there are items.
        Assertions.assertTrue(outOfAllocatedSpace > 0);
        Assertions.assertTrue(outOfAllocatedSpace < items.size());

        Integer[] indexes = new Integer[sizes.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        int finalTotalWeight = totalWeight;
        boolean finalEvenly = evenly;
        // Items whose size plus one comes nearest their weighted share get the leftover pixels
        // first; on a tie, the higher weight, then the higher index.
        Arrays.sort(indexes, (integer1, integer2) -> {
            int idx1 = integer1;
            int idx2 = integer2;
            int weight1 = finalEvenly ? 1 : getCheckedWeight(items.get(idx1));
            int weight2 = finalEvenly ? 1 : getCheckedWeight(items.get(idx2));
            int isDelta = Math.abs(
                    (sizes[idx1] + 1) * finalTotalWeight - weight1 * effectiveTargetSize);
            int soDelta = Math.abs(
                    (sizes[idx2] + 1) * finalTotalWeight - weight2 * effectiveTargetSize);
            int compare = Comparators.compareInts(isDelta, soDelta);
            if (compare != 0) {
                return compare;
            }
            compare = -Comparators.compareInts(weight1, weight2);
            if (compare != 0) {
                return compare;
            }
            return -Comparators.compareInts(idx1, idx2);
        });
        for (int i = 0; i < outOfAllocatedSpace; i++) {
            sizes[indexes[i]]++;
        }

        Assertions.assertTrue(sum(sizes) == effectiveTargetSize);
        return sizes;
    }

    /**
     * The caller passes the current sizes; they are changed in place and stored as weights at the
     * end.
     */
    public void shift(int sashIdx, int delta, int[] sizes) {
        // Moving the sash takes space from the items on the side it moves towards, never below
        // their minimal sizes, and gives it to the item next to the sash on the other side.
        Assertions.assertTrue(sizes.length > 1);
        Assertions.assertTrue(sashIdx >= 0);
        Assertions.assertTrue(sashIdx < sizes.length - 1);

        List items = getItems();
        int[] minimalSizes = getSizes(items);

        if (delta > 0) {
            // Shrink the items after the sash, grow the one before it.
            int leftIdx = sashIdx + 1;
            // Space is taken from items further away once the nearer ones reach their minima;
            // whatever delta cannot be absorbed is dropped.
            while (delta > 0 && leftIdx < sizes.length) {
                int freeSpace = sizes[leftIdx] - minimalSizes[leftIdx];
                int piece = Math.min(freeSpace, delta);
                if (piece > 0) {
                    sizes[leftIdx] -= piece;
                    sizes[sashIdx] += piece;
                    delta -= piece;
                }
                leftIdx++;
            }
        } else if (delta < 0) {
            // Shrink the items before the sash, grow the one after it.
            delta = -delta;
            int leftIdx = sashIdx;
            while (delta > 0 && leftIdx >= 0) {
                int freeSpace = sizes[leftIdx] - minimalSizes[leftIdx];
                int piece = Math.min(freeSpace, delta);
                if (piece > 0) {
                    sizes[leftIdx] -= piece;
                    sizes[sashIdx + 1] += piece;
                    delta -= piece;
                }
                leftIdx--;
            }
        }
        applySizes(sizes, items);
    }

    public void applySizes(int[] sizes, List items) {
        Assertions.assertTrue(items.size() == sizes.length);
        for (int i = 0; i < sizes.length; i++) {
            Object item = items.get(i);
            int size = sizes[i];
            // Sizes of zero are rejected, because a zero weight would make that item take no share
            // of new space.
            Assertions.assertTrue(size > 0);
            setSize(item, size);
        }
    }

    private int[] getSizes(List items) {
        int[] sizes = new int[items.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = getSize(items.get(i));
        }
        return sizes;
    }

    private int sum(int[] sizes) {
        Assertions.assertTrue(sizes.length > 0);
        int sum = 0;
        for (int size : sizes) {
            sum += size;
        }
        return sum;
    }

    private int getTotalWeight(List items) {
        int totalWeight = 0;
        for (Object item : items) {
            totalWeight += getCheckedWeight(item);
        }
        return totalWeight;
    }

    private int getCheckedWeight(Object item) {
        int weight = getWeight(item);
        Assertions.assertTrue(weight >= 0, "weight must be >= 0");
        return weight;
    }

}
