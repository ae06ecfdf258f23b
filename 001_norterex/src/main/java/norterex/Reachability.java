/*
 * Three constants, compared by identity, for how a node is reached.
 */
package norterex;

public final class Reachability {
    public static final Reachability NONE = new Reachability("none");
    public static final Reachability DIRECT = new Reachability("direct");
    public static final Reachability INDIRECT = new Reachability("indirect");
    private final String label;

    /**
     * Keeps current when other is NONE or current is DIRECT, and otherwise gives INDIRECT, so
     * combine(NONE, DIRECT) gives INDIRECT.
     */
    public static Reachability combine(Reachability current, Reachability other) {
        return other == NONE || current == DIRECT ? current : INDIRECT;
    }

    private Reachability(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
