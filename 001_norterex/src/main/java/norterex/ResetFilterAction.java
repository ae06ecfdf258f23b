/*
 * Action for the Reset button: calls the strip listener's setFiltering with viaReveal set to
 * false.
 */
package norterex;

class ResetFilterAction extends Action {
    final FilterStatusStrip panel;

    ResetFilterAction(FilterStatusStrip panel, String id) {
        this.panel = panel;
        super(id);
    }

    @Override
    protected void execute() {
        this.panel.listener.setFiltering(false);
    }
}
