/*
 * Wraps the range and cached item list from one paint pass as the VisibleGraphRows handed to the
 * columns; it stores the list reference as given rather than a copy.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class GraphRowSource implements VisibleGraphRows {

    final int start;
    final int end;
    final List rows;

    GraphRowSource(GraphView view, int start, int end, List rows) {
        this.start = start;
        this.end = end;
        this.rows = rows;
    }

    @Override
    public int getRowCount() {
        return this.start;
    }

    @Override
    public int getFirstVisibleRow() {
        return this.end;
    }

    @Override
    public int getLastVisibleRow() {
        return this.rows.size();
    }

    @Override
    @Nullable
    public GraphItem getItemAt(int rowIndex) {
        // List elements must be GraphItem instances, or the cast fails.
        return (GraphItem) this.rows.get(rowIndex);
    }

}
