/*
 * Presents an AbstractCommitOption as a checkable menu entry whose check state and visibility are
 * read once from the option, at construction.
 */
package norterex;

/**
 * Base menu item with option controller
 */
class CommitOptionMenuItem extends Action {

    final AbstractCommitOption owner;

    CommitOptionMenuItem(AbstractCommitOption option, String item) {
        super(item);
        this.owner = option;
        setSelectable(true);
        setSelected(option.isEnabled());
        setVisible(option.isMerging());
    }

    @Override
    protected void execute() {
        this.owner.config.putBoolean(this.owner.key, !this.owner.isApplicable());
    }
}
