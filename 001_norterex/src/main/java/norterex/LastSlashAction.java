/*
 * Check action for the shared builder's lastSlash flag. It is usable only while sectionizing is
 * on, and each toggle flips the flag, mirrors it in the check mark, saves it to the preferences
 * and runs the rebuild callback.
 */
package norterex;

import java.util.List;

final class LastSlashAction extends Action {

    final List branches;

    final Preferences listener;

    final Runnable runnable;

    final BranchTreeBuilder view;

    LastSlashAction(BranchTreeBuilder view, List branches, Preferences listener, Runnable runnable) {
        this.view = view;
        this.branches = branches;
        this.listener = listener;
        this.runnable = runnable;
        super();
        this.setSelectable(true);
        this.setSelected(view.lastSlash);
        this.refreshState();
        // Registered after the initial refreshState() so SectionizeAction can later refresh its enabled
        // state.
        this.branches.add(this);
    }

    @Override
    protected boolean isEnabled() {
        // Reads the flag live, so the result changes as soon as SectionizeAction flips it.
        return view.sectionize;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && isEnabled();
    }

    @Override
    protected void execute() {
        view.lastSlash = !view.lastSlash;
        this.setSelected(view.lastSlash);
        // The value is saved before the callback so that a rebuild sees the stored setting.
        this.listener.putBoolean("branches.git.sectionize.lastSlash", view.lastSlash);
        this.runnable.run();
    }
}
