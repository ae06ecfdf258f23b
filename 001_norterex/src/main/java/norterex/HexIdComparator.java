/*
 * Singleton comparator that orders Sha1Digest values by their hex strings using
 * Comparators.compareNullable; its private constructor leaves INSTANCE as the only instance.
 */
package norterex;

import java.util.Comparator;

public final class HexIdComparator implements Comparator<Sha1Digest>
{
    public static final Comparator<Sha1Digest> INSTANCE = new HexIdComparator();

    private HexIdComparator()
    {
    }

    @Override
    public int compare(Sha1Digest id1, Sha1Digest id2)
    {
        return compareObjectIds(id1, id2);
    }

    public int compareObjectIds(Sha1Digest id1, Sha1Digest id2)
    {
        return Comparators.compareNullable(id1.toHexString(), id2.toHexString());
    }

}
