/*
 * Immutable result of a subtree log run: whether the logged commits are disconnected, the
 * copy-target paths left over, some counters, and whether extra paths triggered re-runs; the roots
 * set is exposed only through an unmodifiable view of the set passed in.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

public class SubtreeLogResult {
    private final boolean changed;
    private final Set<FsPath> remainingRoots;
    private final int  firstIndex;
    private final int lastIndex;
    private final int count;
    private final boolean iterated;

    public SubtreeLogResult(boolean changed, Set<FsPath> remainingRoots, int firstIndex, int lastIndex, int count, boolean iterated) {
        this.changed = changed;
        // This is a view of the caller's set rather than a copy, so later changes to that set
        // still show through the getter.
        this.remainingRoots = Collections.unmodifiableSet(remainingRoots);
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        this.count = count;
        this.iterated = iterated;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public Set<FsPath> getRemainingRoots() {
        return this.remainingRoots;
    }

    public boolean isIterated() {
        return this.iterated;
    }

}
