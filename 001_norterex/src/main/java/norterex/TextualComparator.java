/*
 * Orders Textual values by their toText() strings through one shared instance, and the private
 * constructor leaves INSTANCE as the only one.
 */
package norterex;

import java.util.Comparator;

public class TextualComparator implements Comparator {
    public static final TextualComparator INSTANCE = new TextualComparator();

    private TextualComparator() {
    }

    public int compareByName(Textual a, Textual b) {
        return Comparators.compareNullable(a.toText(), b.toText());
    }

    @Override
    public int compare(Object a, Object b) {
        // Both arguments are cast to Textual, so passing any other type throws ClassCastException.
        return this.compareByName((Textual)a, (Textual)b);
    }
}
