/*
 * Action for the Rerun Thoroughly button: asks the strip's log graph filter to refresh itself.
 */
package norterex;

class RerunThoroughlyAction extends Action {
    final FilterStatusStrip panel;

    RerunThoroughlyAction(FilterStatusStrip panel, String id) {
        this.panel = panel;
        super(id);
    }

    @Override
    protected void execute() {
        this.panel.filter.refreshFilter();
    }
}
