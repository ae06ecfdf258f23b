/*
 * Fixed set of two positions, TOP and BOTTOM, each with a text label returned by toString and an
 * integer value; the private constructor allows no other instances.
 */
package norterex;

public final class LabelPosition {
    public static final LabelPosition TOP = new LabelPosition("top", 1);
    public static final LabelPosition BOTTOM = new LabelPosition("bottom", 2);
    private final String label;
    private final int value;

    private LabelPosition(String str, int i) {
        this.label = str;
        this.value = i;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public int getValue() {
        return this.value;
    }
}
