/*
 * Check action for the sectionize flag on the shared builder. Each toggle flips the flag, saves
 * it, refreshes every dependent action and then runs the rebuild callback.
 */
package norterex;

import java.util.List;

final class SectionizeAction extends Action {

    final Preferences settings;

    final List branches;

    final Runnable callback;

    final BranchTreeBuilder state;

    SectionizeAction(BranchTreeBuilder view, Preferences listener, List listeners, Runnable runnable) {
        this.state = view;
        this.settings = listener;
        this.branches = listeners;
        this.callback = runnable;
        super();
        this.setSelectable(true);
        this.setSelected(view.sectionize);
    }

    @Override
    protected void execute() {
        this.state.sectionize = !this.state.sectionize;
        this.setSelected(this.state.sectionize);
        this.settings.putBoolean("branches.git.sectionize", this.state.sectionize);
        // Dependent actions read sectionize in isEnabled, so they must refresh before the callback
        // rebuilds the view.
        for (Action a : (List<Action>) branches) {
            a.refreshState();
        }
        this.callback.run();
    }
}
