/*
 * Action for the Reveal button: calls the strip listener's setFiltering with viaReveal set to
 * true.
 */
package norterex;

class FilterPanelRevealAction extends Action {
    final FilterStatusStrip panel;

    FilterPanelRevealAction(FilterStatusStrip panel, String id) {
        this.panel = panel;
        super(id);
    }

    @Override
    protected void execute() {
        this.panel.listener.setFiltering(true);
    }
}
