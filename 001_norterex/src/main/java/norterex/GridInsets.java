package norterex;

/**
 * The margins a GridBuilder keeps around its cells, for one sizing or layout pass.
 */
final class GridInsets {
    private final GridBuilder grid;
    int top;
    int left;
    int bottom;
    int right;

    GridInsets(GridBuilder grid) {
        this.grid = grid;
    }

    /**
     * Takes the grid's margins for the given bounds. Returns false for a grid without rows or
     * columns, which has nothing to lay out and takes no space.
     */
    boolean compute(int left, int right, int top, int bottom, Alignment horizontal, Alignment vertical) {
        // An empty grid returns before the fields are set, so they keep the values of any earlier
        // pass; read them only after a true result.
        if (grid.lastColumnIndex() < 0 || grid.lastRowIndex() < 0) {
            return false;
        }

        // The margins are copied from the grid's fields as they stand at each call.
        this.top = grid.marginTop;
        this.left = grid.marginLeft;
        this.bottom = grid.marginBottom;
        this.right = grid.marginRight;
        return true;
    }
}
