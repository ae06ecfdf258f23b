package norterex;

import java.util.Comparator;

/**
 * Singleton comparator ordering Textual values by their text.
 */
public class NameComparator4 implements Comparator {
    public static final NameComparator4 INSTANCE = new NameComparator4();

    private NameComparator4() {
    }

    public int compareByName(Textual a, Textual b) {
        // Arguments themselves must be non-null; only their text is passed to the nullable
        // comparison.
        return Comparators.compareNullable(a.toText(), b.toText());
    }

    @Override
    public int compare(Object a, Object b) {
        return this.compareByName((Textual)a, (Textual)b);
    }
}
