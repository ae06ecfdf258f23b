/*
 * Pairs a list of items with a boolean flag; both are stored as passed and returned unchanged.
 */
package norterex;

import java.util.List;

public final class SearchResult {

    private final List items;
    private final boolean flag;

    public SearchResult(List items, boolean flag) {
        this.items = items;
        this.flag = flag;
    }

    public List getItems() {
        return items;
    }

    public boolean getFlag() {
        return flag;
    }
}
