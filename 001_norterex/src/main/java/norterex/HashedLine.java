/*
 * Caches a line's hash code and length next to its text, so weight functions can reject unequal
 * lines by hash before comparing the strings.
 */
package norterex;

public class HashedLine {

    protected final int hash;
    protected final int length;
    protected final String text;

    public HashedLine(String text) {
        this.hash = text.hashCode();
        this.length = text.length();
        this.text = text;
    }

    @Override
    public String toString() {
        return text + "(" + hash + ")";
    }
}
