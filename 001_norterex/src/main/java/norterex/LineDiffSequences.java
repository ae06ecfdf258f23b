package norterex;

import java.util.HashMap;
import java.util.Map;

/**
 * Diff input for two sequences of elements: equal elements, by equals, share one id.
 */
public final class LineDiffSequences extends IndexedSequencePair implements EditQuery
{
    private LineDiffSequences(int[] hashes1, int[] hashes2, int symbolCount)
    {
        super(hashes1, hashes2, symbolCount);
    }

    public static LineDiffSequences fromSequences(Sequences sequences)
    {
        // One map for both sides, so an element found in both sequences gets the same id on each.
        Map ids = new HashMap();
        int[] hashes1 = new int[sequences.getLength1()];
        for (int i = 0; i < hashes1.length; i++)
        {
            hashes1[i] = idOf(sequences.getLeft(i), ids);
        }
        int[] hashes2 = new int[sequences.getLength2()];
        for (int i = 0; i < hashes2.length; i++)
        {
            hashes2[i] = idOf(sequences.getRight(i), ids);
        }
        // The symbol count is the number of distinct elements. For left a, b, a and right b, c,
        // the ids are 0, 1, 0 and 1, 2, and the count is 3.
        return new LineDiffSequences(hashes1, hashes2, ids.size());
    }

    @Override
    public boolean isInsertion(int index1, int index2)
    {
        return getFirstHash(index1) == getSecondHash(index2);
    }

    @Override
    public boolean isDeletion(int index1, int index2)
    {
        return getFirstHash(index1) == getFirstHash(index2);
    }

    @Override
    public boolean isChange(int index1, int index2)
    {
        return getSecondHash(index1) == getSecondHash(index2);
    }

    @Override
    public int getLeftCount()
    {
        return getLength1();
    }

    @Override
    public int getRightCount()
    {
        return getLength2();
    }

    /**
     * Ids are given out from 0 in the order the elements first appear.
     */
    private static int idOf(Object element, Map ids)
    {
        Integer id = (Integer) ids.get(element);
        if (id == null)
        {
            id = ids.size();
            ids.put(element, id);
        }
        return id;
    }
}
