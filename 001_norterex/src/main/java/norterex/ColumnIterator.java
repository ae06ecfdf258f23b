/*
 * Callback for GraphColumnGroup's left-to-right walk over its visible, enabled columns.
 */
package norterex;

interface ColumnIterator {

    void iterate(GraphColumn column, int columnOrderIndex, int selectedColumnOrderIndex, int visibleIndex, int leftOffset);

}
