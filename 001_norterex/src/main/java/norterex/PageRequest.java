/*
 * Describes a load of 1000-item pages from an offset: all() starts at zero with fullLoad set, and
 * from(offset) leaves fullLoad unset.
 */
package norterex;

class PageRequest {
    final int pageSize;
    final int offset;
    final boolean fullLoad;

    public static PageRequest all() {
        return new PageRequest(1000, 0, true);
    }

    public static PageRequest from(int offset) {
        return new PageRequest(1000, offset, false);
    }

    private PageRequest(int pageSize, int offset, boolean fullLoad) {
        this.pageSize = pageSize;
        this.offset = offset;
        this.fullLoad = fullLoad;
    }
}
