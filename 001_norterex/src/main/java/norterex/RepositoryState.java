/*
 * A fixed set of repository operation states, each with a display label. The constructor is
 * private, so these six constants are the only instances and callers compare them by reference.
 * toString and getLabel return the same text, for example "Cherry-Picking" for CHERRY_PICKING.
 */
package norterex;

public final class RepositoryState {
    public static final RepositoryState NORMAL      = new RepositoryState("Normal");
    public static final RepositoryState MERGING     = new RepositoryState("Merging");
    public static final RepositoryState REBASING    = new RepositoryState("Rebasing");
    public static final RepositoryState CHERRY_PICKING = new RepositoryState("Cherry-Picking");
    public static final RepositoryState REVERTING   = new RepositoryState("Reverting");
    public static final RepositoryState BISECTING   = new RepositoryState("Bisecting");

    private final String label;

    private RepositoryState( String label ) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public String getLabel() {
        return this.label;
    }
}
