/*
 * Maps a grid row and rank to an SWT point offset from an origin, measuring rows from the start
 * index.
 */
package norterex;

import org.eclipse.swt.graphics.Point;

public class NodeGrid {

    private final int spacing;
    private final int cellSize;
    private final int originX;
    private final int originY;
    private final int startIndex;

    public NodeGrid(LayoutInfo vertexLayout, int spacing, int cellSize, int originX, int originY) {
        this(vertexLayout.getStartRow(), spacing, cellSize, originX, originY);
    }

    public NodeGrid(int startIndex, int spacing, int cellSize, int originX, int originY) {
        this.startIndex = startIndex;
        this.spacing = spacing;
        this.cellSize = cellSize;
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * x is the centre of the rank's cell. With spacing 10, position value 1 gives 10/3 = 3
     * remainder 1, rounded up to 4. Value 2 gives 20/3 = 6 remainder 2, which stays 6.
     */
    public Point toPoint(int row, int rank, LabelPosition position) {
        int cy = (row - startIndex) * spacing;
        int value = position.getValue();
        // vertical offset within the row in thirds of the spacing
        int alignment = spacing * value;
        int offset = alignment / 3;
        int remainder = alignment % 3;
        cy += offset;
        if (value <= 1 && remainder > 0) {
            cy++;
        }
        int cx = (cellSize / 2) + (rank * cellSize);
        return new Point(originX + cx, originY + cy);
    }

    public int getSpacing() {
        return spacing;
    }
}
