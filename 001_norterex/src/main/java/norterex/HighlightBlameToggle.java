/*
 * Checkable action bound to the frame's highlight-blame-changes flag; it re-syncs on the
 * "highlight-blame-changes" event, and execute sets the flag to its opposite.
 */
package norterex;

class HighlightBlameToggle extends Action {
    private final BlameFrame frame;

    public HighlightBlameToggle(BlameFrame mainFrame) {
        this.frame = mainFrame;
        this.setSelectable(true);
        this.setSelected(mainFrame.isHighlightBlameChanges());
        mainFrame.getEvents().register(kinds -> this.setSelected(mainFrame.isHighlightBlameChanges()), "highlight-blame-changes");
    }

    @Override
    protected void execute() {
        BlameFrame blameFrame = this.frame;
            blameFrame.setHighlightBlameChanges(!blameFrame.isHighlightBlameChanges());
    }
}
