/*
 * Radio action for one layout: checked when the frame's horizontal-layout flag equals this
 * instance's value and re-synced on "frame-layout-changed", while execute sets that value rather
 * than toggling it.
 */
package norterex;

class HorizontalLayoutToggle extends Action {
    private final BlameFrame frame;
    private final boolean horizontal;

    public HorizontalLayoutToggle(BlameFrame mainFrame, boolean horizontal) {
        this.frame = mainFrame;
        this.horizontal = horizontal;
        this.setSelectable(true);
        this.setRadio(true);
        this.setSelected(mainFrame.isHorizontalLayout() == horizontal);
        mainFrame.getEvents().register(kinds -> this.setSelected(mainFrame.isHorizontalLayout() == horizontal), "frame-layout-changed");
    }

    @Override
    protected void execute() {
        this.frame.setHorizontalLayout(this.horizontal);
    }
}
