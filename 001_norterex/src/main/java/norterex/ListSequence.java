/*
 * Exposes a list as VisibleGraphRows, casting each element to CommentRow on access. The size is
 * read once in the constructor, so later changes to the list's length don't change the reported
 * row bounds.
 */
package norterex;

import java.util.List;

class ListSequence implements VisibleGraphRows {
    public ListSequence(List items) {
        this.items = items;
        this.size = items.size();
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public int getFirstVisibleRow() {
        return this.size - 1;
    }

    @Override
    public CommentRow getItemAt(int index) {
        return (CommentRow) this.items.get(index);
    }

    @Override
    public int getLastVisibleRow() {
        return this.size;
    }

    private final int size;
    private final List items;
}
