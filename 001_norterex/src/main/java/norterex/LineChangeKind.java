/*
 * Four fixed instances mark how a line differs. Every predicate compares by identity, and toString
 * returns the short symbol.
 */
package norterex;

public final class LineChangeKind implements Checkable {
    public static final LineChangeKind EQUAL;
    public static final LineChangeKind MODIFIED;
    public static final LineChangeKind INSERTED;
    public static final LineChangeKind DELETED;
    private final String symbol;

    private LineChangeKind(final String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return this.symbol;
    }

    public boolean isInserted() {
        return this == LineChangeKind.INSERTED;
    }

    @Override
    public boolean isEnabled() {
        // The Checkable methods double as kind tests: isEnabled holds only for DELETED, and
        // isVisible only for EQUAL.
        return this == LineChangeKind.DELETED;
    }

    @Override
    public boolean isVisible() {
        return this == LineChangeKind.EQUAL;
    }

    public boolean isModified() {
        return this == LineChangeKind.MODIFIED;
    }

    static {
        // Each instance is created once here, which is what makes the == checks in the predicates
        // sufficient.
        EQUAL = new LineChangeKind("l=");
        MODIFIED = new LineChangeKind("l~");
        INSERTED = new LineChangeKind("l+");
        DELETED = new LineChangeKind("l-");
    }
}
