/*
 * Line filter that, when enabled, ignores every line whose value is 0 and never pins any line. In
 * DiffSide that value is the line's count on the other side; begin keeps no state.
 */
package norterex;

public class FirstLineFilter implements LineFilter {

    private final boolean ignoreFirstLine;

    public FirstLineFilter(boolean ignoreFirstLine) {
        this.ignoreFirstLine = ignoreFirstLine;
    }

    // implementation of LineFilter

    @Override
    public void begin(int countLines) {
    }

    @Override
    public boolean isIgnored(int id) {
        return ignoreFirstLine && id == 0;
    }

    @Override
    public boolean isPinned(int id) {
        return false;
    }

}
