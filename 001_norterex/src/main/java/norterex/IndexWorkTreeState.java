/*
 * Collects the index states, work tree states and flags seen for entries. For each collection it
 * answers whether it shares a member with a given set or lies wholly within one. States are added
 * first and queried afterwards; null additions are dropped, so no collection holds null.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable collection of index states, work tree states and flags.
 */
public final class IndexWorkTreeState {

    /**
     * These are HashSets, so adding a state already present changes nothing and iteration order is
     * unspecified.
     */
    private final Set/*<IndexStatus>*/ indexStates   = new HashSet();
    private final Set/*<WorkTreeFileStatus >*/  worktreeStates = new HashSet();
    private final Set/*<WorkingTreeStatus>*/   flags         = new HashSet();

    /**
     * Output has the form index(X, Y), wt(Z), with members in set iteration order; an empty
     * collection leaves its parentheses empty, as in wt().
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("index(");
        appendAll(indexStates, sb);
        sb.append("), wt(");
        appendAll(worktreeStates, sb);
        sb.append(")");
        return sb.toString();
    }

    public void addIndexStatus(@Nullable IndexStatus status) {
        if (status == null) {
            return;
        }

        indexStates.add(status);
    }

    public void addWorkTreeStatus(@Nullable WorkTreeFileStatus status) {
        if (status == null) {
            return;
        }

        worktreeStates.add(status);
    }

    public void addFlag(@Nullable WorkingTreeStatus flag) {
        if (flag == null) {
            return;
        }

        flags.add(flag);
    }

    /**
     * Returns false for an empty argument. Each argument member is cast to IndexStatus, so a set
     * of another type throws ClassCastException on its first element.
     */
    public boolean hasAnyIndexStatus(Set/*<IndexStatus>*/ states) {
        for (Iterator it = states.iterator(); it.hasNext(); ) {
            final IndexStatus state = (IndexStatus) it.next();

            if (indexStates.contains(state)) {
                return true;
            }
        }

        return false;
    }

    //Returns true if the index states are a subset of the given set
    public boolean indexStatusesWithin(Set/*<IndexStatus>*/ states) {
        // An empty index collection returns true for any argument, even an empty one.
        for (Iterator it = indexStates.iterator(); it.hasNext(); ) {
            final IndexStatus state = (IndexStatus) it.next();

            if (!states.contains(state)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The parameter shadows the field, so the loop walks the argument and checks
     * this.worktreeStates. Returns false when the argument is empty.
     */
    public boolean hasAnyWorkTreeStatus(Set/*<WorkTreeFileStatus >*/ worktreeStates) {
        for (Iterator it = worktreeStates.iterator(); it.hasNext(); ) {
            final WorkTreeFileStatus state = (WorkTreeFileStatus) it.next();

            if (this.worktreeStates.contains(state)) {
                return true;
            }
        }
        return false;
    }

    //Returns true if the worktree states are a subset of the given set
    public boolean workTreeStatusesWithin(Set/*<WorkTreeFileStatus >*/ worktreeStates) {
        // Walks this.worktreeStates against the argument, so an empty own collection yields true.
        for (Iterator it = this.worktreeStates.iterator(); it.hasNext(); ) {
            final WorkTreeFileStatus state = (WorkTreeFileStatus) it.next();

            if (!worktreeStates.contains(state)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Mirrors hasAnyIndexStatus; the parameter shadows the flags field.
     */
    public boolean hasAnyFlag(Set/*<WorkingTreeStatus>*/ flags) {
        for (Iterator it = flags.iterator(); it.hasNext(); ) {
            final WorkingTreeStatus flag = (WorkingTreeStatus) it.next();

            if (this.flags.contains(flag)) {
                return true;
            }
        }

        return false;
    }

    //Returns true if the flags are a subset of the given set
    public boolean flagsWithin(Set/*<WorkingTreeStatus>*/ flags) {
        for (Iterator it = this.flags.iterator(); it.hasNext(); ) {
            final WorkingTreeStatus flag = (WorkingTreeStatus) it.next();

            if (!flags.contains(flag)) {
                return false;
            }
        }

        return true;
    }

    //<editor-fold defaultstate="collapsed" desc="private">
    private void appendAll(Set/*<? extends Object>*/ condition, StringBuilder out) {
        // Writes ", " before every element except the first, so three elements print as a, b, c.
        boolean hasPrevious = false;

        for (Iterator it = condition.iterator(); it.hasNext(); ) {
            final Object element = it.next();

            if (hasPrevious) {
                out.append(", ");
            }

            out.append(element);
            hasPrevious = true;
        }
    }
    //</editor-fold>
}
