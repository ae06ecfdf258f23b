/*
 * Checkable action bound to the frame's highlight-origin-changes flag; it re-syncs on the
 * "highlight-origin-changes" event, and execute sets the flag to its opposite.
 */
package norterex;

class HighlightOriginToggle extends Action {
    private final BlameFrame frame;

    public HighlightOriginToggle(BlameFrame mainFrame) {
        this.frame = mainFrame;
        this.setSelectable(true);
        this.setSelected(this.frame.isHighlightOriginChanges());
        mainFrame.getEvents().register(kinds -> this.setSelected(mainFrame.isHighlightOriginChanges()), "highlight-origin-changes");
    }

    @Override
    protected void execute() {
        BlameFrame blameFrame = this.frame;
            blameFrame.setHighlightOriginChanges(!blameFrame.isHighlightOriginChanges());
    }
}
