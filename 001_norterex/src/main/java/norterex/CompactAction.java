/*
 * Check action that toggles the compact flag on the shared tree builder. It is enabled and
 * available only while sectionizing is on, and it adds itself to the shared list so
 * SectionizeAction can refresh it. Each toggle updates the check mark, stores the preference and
 * runs the rebuild callback.
 */
package norterex;

import java.util.List;

final class CompactAction extends Action {

    final List items;

    final Preferences settings;

    final Runnable callback;

    final BranchTreeBuilder state;

    CompactAction(BranchTreeBuilder view, List branch, Preferences listener, Runnable runnable) {
        this.state = view;
        this.items = branch;
        this.settings = listener;
        this.callback = runnable;
        super();
        this.setSelectable(true);
        this.setSelected(view.compact);
        this.refreshState();
        // Registered after refreshState(), so its initial enabled state is computed first.
        this.items.add(this);
    }

    @Override
    protected boolean isEnabled() {
        return state.sectionize;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && this.isEnabled();
    }

    @Override
    protected void execute() {
        this.state.compact = !this.state.compact;
        this.setSelected(this.state.compact);
        // The preference key matches the flag being toggled, so the value is remembered across
        // sessions.
        this.settings.putBoolean("branches.git.sectionize.compact", this.state.compact);
        this.callback.run();
    }
}
