/*
 * Holds one commit's mutable layout state: its value, an active set, an inactive set that can be
 * discarded, a Ranking made for the same value, and optional start row, end row and column. The
 * row and column getters go through requireNotNull, so callers must set those values first; only
 * the start row offers a has-check. Setters and the live sets are package-private, and outside
 * code sees the active set only through a read-only view.
 */
package norterex;

import static norterex.Assertions.requireNotNull;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LayoutInfo {

    private final Object value;
    /**
     * Live set that package code changes through getActive.
     */
    private final ListSet active = new ListSet();
    private final Ranking ranking;

    /**
     * Starts empty and becomes null after clearInactive, so callers check hasInactive before
     * calling getInactive.
     */
    @Nullable
    private ListSet inactive = new ListSet();
    private Integer startRow;
    private Integer endRow;
    private Integer column;

    protected LayoutInfo(Object value) {
        this.value = value;
        this.ranking = new Ranking(value);
    }

    public final boolean hasStartRow() {
        return startRow != null;
    }

    public final int getStartRow() {
        return requireNotNull(startRow);
    }

    final void setStartRow(@Nullable Integer startRow) {
        this.startRow = startRow;
    }

    public final int getEndRow() {
        return requireNotNull(endRow);
    }

    final void setEndRow(@Nullable Integer endRow) {
        this.endRow = endRow;
    }

    /**
     * Read-only wrapper over the live active set: it reflects later changes but cannot be modified
     * through the view.
     */
    public final Set getActiveView() {
        return Collections.unmodifiableSet(active);
    }

    public final int getColumn() {
        return requireNotNull(column);
    }

    final void setColumn(@Nullable Integer column) {
        this.column = column;
    }

    @NotNull
    public Object getValue() {
        return value;
    }

    final ListSet getActive() {
        return active;
    }

    final ListSet getInactive() {
        return requireNotNull(inactive);
    }

    final Ranking getRanking() {
        return ranking;
    }

    void clearInactive() {
        inactive = null;
    }

    boolean hasInactive() {
        return inactive != null;
    }

}
