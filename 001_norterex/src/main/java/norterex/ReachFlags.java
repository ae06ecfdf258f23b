/*
 * Immutable holder of four reachability flags. of() hands out one cached object per combination,
 * and the with-methods change a flag by looking up another instance instead of mutating.
 * ReachabilityTracker sets local on target tips, sets remote on target roots when they are first
 * reached, and spreads both to parents. It uses process to mark commits queued for work, and its
 * reachability test reads remoteUnreachable.
 */
package norterex;

// Shared instances for each combination of the four flags.
class ReachFlags {

    /**
     * Filled lazily by of(); a slot's index packs the four flags as bits.
     */
    private static final ReachFlags[] instances = new ReachFlags[32];

    static final ReachFlags EMPTY = new ReachFlags(false, false, false, false);

    final boolean remoteUnreachable;
    final boolean local;
    final boolean remote;
    final boolean process;

    public static ReachFlags of(
        boolean remoteUnreachable,
        boolean local,
        boolean remote,
        boolean process
    ) {
        // Bit weights are 8, 4, 2 and 1: with remoteUnreachable and remote set, the index is 8 + 2
        // = 10.
        final int index = (remoteUnreachable ? 8 : 0)
                + (local ? 4 : 0)
                + (remote ? 2 : 0)
                + (process ? 1 : 0);
        if (instances[index] == null) {
            instances[index] = new ReachFlags(remoteUnreachable, local, remote, process);
        }
        return instances[index];
    }

    /**
     * Returns the same instance when local is already set, otherwise the cached instance with
     * local added.
     */
    public static ReachFlags withLocal(ReachFlags flags) {
        return flags.local
                ? flags
                : ReachFlags.of(
                        flags.remoteUnreachable,
                true,
                        flags.remote,
                        flags.process);
    }

    public static ReachFlags withRemote(ReachFlags flags) {
        return flags.remote
                ? flags
                : ReachFlags.of(
                        flags.remoteUnreachable,
                        flags.local,
                true,
                        flags.process);
    }

    /**
     * Changes only remoteUnreachable and returns flags unchanged when it already has that value.
     */
    public static ReachFlags withRemoteUnreachable(ReachFlags flags, boolean value) {
        return flags.remoteUnreachable == value
                ? flags
                : ReachFlags.of(
                        value,
                        flags.local,
                        flags.remote,
                        flags.process);
    }

    public static ReachFlags withProcess(ReachFlags flags, boolean value) {
        return flags.process == value
                ? flags
                : ReachFlags.of(
                        flags.remoteUnreachable,
                        flags.local,
                        flags.remote,
                        value);
    }

    private ReachFlags(
        boolean remoteUnreachable,
        boolean local,
        boolean remote,
        boolean process
    ) {
        this.remoteUnreachable = remoteUnreachable;
        this.local = local;
        this.remote = remote;
        this.process = process;
    }

    @Override
    public String toString() {
        return "remoteUnreachable=" + remoteUnreachable
                + ";local=" + local
                + ";remote=" + remote
                + ";process=" + process;
    }
}
