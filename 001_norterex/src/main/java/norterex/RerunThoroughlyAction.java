package norterex;

/**
 * Re-runs the panel's current filter through its LogGraphFilter.
 */
class RerunThoroughlyAction extends Action {
    final FilterPanel3 panel;

    RerunThoroughlyAction(FilterPanel3 panel, String id) {
        this.panel = panel;
        super(id);
    }

    @Override
    protected void execute() {
        this.panel.filter.refreshFilter();
    }
}
