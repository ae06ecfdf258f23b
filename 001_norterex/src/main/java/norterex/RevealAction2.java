package norterex;

/**
 * Calls setFiltering(true), the Reveal path that keeps the selected commit.
 */
class RevealAction2 extends Action {
    final FilterStatusStrip panel;

    RevealAction2(FilterStatusStrip panel, String id) {
        this.panel = panel;
        super(id);
    }

    @Override
    protected void execute() {
        this.panel.listener.setFiltering(true);
    }
}
