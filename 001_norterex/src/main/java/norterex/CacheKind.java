/*
 * Names the two cache implementations; toString gives the short label that NodeCache puts in
 * brackets in its log lines.
 */
package norterex;

public enum CacheKind {
    DB("db"),
    GRAPH("graph");

    private final String label;

    private CacheKind(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
