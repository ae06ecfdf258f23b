/*
 * Relays filter strip events to the owning controller's filter bar, which is fetched anew on each
 * call. A filtering toggle becomes clearFilter, and a reset becomes refresh.
 */
package norterex;

class FilterActionsAdapter implements FilterStripListener {
    final GraphTab tab;

    FilterActionsAdapter(GraphTab tab) {
        this.tab = tab;
    }

    @Override
    public void setFiltering(boolean filtering) {
        tab.owner.filterController.clearFilter(filtering);
    }

    @Override
    public void reset() {
        tab.owner.filterController.refresh();
    }
}
