/*
 * Bundles the match list from a line comparison with the two line lists it indexes into; reset
 * passes straight to both lists.
 */
package norterex;

import java.util.Collections;
import java.util.List;

/**
 * Optimized sequence diff produced by {@link LineComparison}
 * Immutable class except for reset
 */
public final class CompareResult
{
    private final List matches;
    private final LineList first;
    private final LineList second;

    public CompareResult(List matches, LineList first, LineList second)
    {
        this.matches = matches;
        this.first = first;
        this.second = second;
    }

    /**
     * This is a read-only view: callers cannot modify it, but it still reflects the list given to
     * the constructor.
     */
    public List getMatches() {
        return Collections.unmodifiableList( matches );
    }

    public LineList getFirst() {
        return this.first;
    }

    public LineList getSecond() {
        return this.second;
    }

    public void reset() {
        this.first.reset();
        this.second.reset();
    }
}
