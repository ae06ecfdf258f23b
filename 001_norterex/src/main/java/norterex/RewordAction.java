package norterex;

/**
 * Check item of the AI menu that switches background rewording of marked commits on and off.
 */
class RewordAction extends Action {
    final CommitMessageReworder reworder;

    RewordAction(CommitMessageReworder reworder, String text) {
        super(text);
        this.reworder = reworder;
        setSelectable(true);
        // The menu is rebuilt each time it opens, so the state read here is current.
        setSelected(reworder.isEnabled());
    }

    @Override
    protected void execute() {
        // Toggles from the reworder's own state, not from the item's checked state.
        this.reworder.setEnabled(!this.reworder.isEnabled());
    }
}
