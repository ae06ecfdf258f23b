package norterex;

import java.util.List;

/**
 * Checkable toggle for placing sections before refs; registers itself in the shared list so a
 * sectionize toggle can refresh its enabled state.
 */
final class SectionBeforeRefsAction extends Action {

    final List items;

    final Preferences settings;

    final Runnable callback;

    final BranchTreeBuilder state;

    SectionBeforeRefsAction(BranchTreeBuilder view, List items, Preferences listener, Runnable runnable) {
        this.state = view;
        this.items = items;
        this.settings = listener;
        this.callback = runnable;
        super();
        this.setSelectable(true);
        this.setSelected(view.sectionBeforeRefs);
        this.refreshState();
        // Added to the shared list after refreshState() so its initial enabled state is computed before
        // any outside refresh.
        this.items.add(this);
    }

    @Override
    protected boolean isEnabled() {
        // Only meaningful while sectionizing is on; SectionizeAction re-runs refreshState() on this
        // action when that flag flips.
        return this.state.sectionize;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && this.isEnabled();
    }

    @Override
    protected void execute() {
        // Flip the builder flag first so the checkmark, the stored preference and the rebuild
        // callback all see the new value.
        this.state.sectionBeforeRefs = !this.state.sectionBeforeRefs;
        this.setSelected(this.state.sectionBeforeRefs);
        this.settings.putBoolean("branches.git.sectionize.sectionBeforeRefs", this.state.sectionBeforeRefs);
        this.callback.run();
    }
}
