/*
 * Adapter that reads and writes a TextDisplaySettings directly: the first int is its tab size and
 * the second its whitespace count.
 */
package norterex;

public class IntPairWrapper {
    private final TextDisplaySettings target;

    public IntPairWrapper(TextDisplaySettings target) {
        this.target = target;
    }

    public final int getFirstInt() {
        return this.target.getTabSize();
    }

    public void setFirstInt(int tabSize) {
        this.target.setTabSize(tabSize);
    }

    public final int getSecondInt() {
        return this.target.getWhitespaces();
    }

    public void setSecondInt(int whitespaces) {
        this.target.setWhitespaces(whitespaces);
    }
}
