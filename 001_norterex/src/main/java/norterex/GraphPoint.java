/*
 * Immutable drawing position: column is the canvas line, row the position within it.
 */
package norterex;

class GraphPoint {
    protected final int column;
    protected final int row;

    protected GraphPoint(int i, int i2) {
        this.column = i;
        this.row = i2;
    }
}
