/*
 * Forwards filter-strip events to a CommitFilesPanel: a filtering toggle calls refresh with the
 * new state, and reset calls onFilterChanged. The presenter argument is accepted but not kept.
 */
package norterex;

class ToggleAdapter implements FilterStripListener {

    final CommitFilesPanel target;

    ToggleAdapter(CommitGraphView presenter, CommitFilesPanel target) {
        this.target = target;
    }

    @Override
    public void setFiltering(boolean active) {
        target.refresh(active);
    }

    @Override
    public void reset() {
        target.onFilterChanged();
    }
}
