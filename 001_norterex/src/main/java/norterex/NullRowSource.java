package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Row source of a view without items. As with ListSequence over an empty list, the visible range
 * runs from 0 to -1, so nothing is visited, and no index has an item.
 */
class NullRowSource implements VisibleGraphRows {

    NullRowSource(GraphView view) {
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public int getFirstVisibleRow() {
        return -1;
    }

    @Override
    public int getLastVisibleRow() {
        return 0;
    }

    @Override
    @Nullable
    public GraphItem getItemAt(int index) {
        return null;
    }
}
