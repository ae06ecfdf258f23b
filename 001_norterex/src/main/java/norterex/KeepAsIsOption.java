/*
 * Action that closes the owning dialog without recording a transition, so the owner's
 * getSelectedTransition stays null.
 */
package norterex;

class KeepAsIsOption extends Action {
    final JiraTransitionDialog owner;

    KeepAsIsOption(JiraTransitionDialog dialog, String name) {
        this.owner = dialog;
        super(name);
    }

    @Override
    protected void execute() {
        this.owner.close(2);
    }
}
