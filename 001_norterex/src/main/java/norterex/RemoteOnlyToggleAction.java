/*
 * Check action that flips the task runner's remote-only flag and mirrors it in the check mark; no
 * preference is written.
 */
package norterex;

final class RemoteOnlyToggleAction extends Action {

    final BranchTreeBuilder state;

    RemoteOnlyToggleAction(BranchTreeBuilder view) {
        this.state = view;
        super();
        this.setSelectable(true);
        this.setSelected(view.taskRunner.getShowRemoteOnly());
    }

    @Override
    protected void execute() {
        boolean enabled = !this.state.taskRunner.getShowRemoteOnly();
        this.setSelected(enabled);
        this.state.taskRunner.setShowRemoteOnly(enabled);
    }
}
