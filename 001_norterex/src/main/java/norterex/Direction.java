/*
 * Three directions, each with a display label and read and write flags; only inout sets both
 * flags.
 */
package norterex;

/**
 * Relation direction type.
 *
 */

public enum Direction {
    in("in>", true, false),
    out(">out", false, true),
    inout("<io>", true, true);

    final String label;
    private final boolean readable;

    private final boolean writable;

    Direction(String label, boolean readable, boolean writable) {
        this.label = label;
        this.readable = readable;
        this.writable = writable;
    }

    public boolean isReadable() {
        return this.readable;
    }

    public boolean isWritable() {
        return this.writable;
    }

}
