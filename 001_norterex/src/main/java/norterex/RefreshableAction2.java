package norterex;

import org.jetbrains.annotations.Nullable;

abstract class RefreshableAction2 extends Action {
    protected abstract void refresh();

    protected RefreshableAction2(Lifecycle lifecycle, boolean showInMenu) {
        // Refreshes once now and again on every lifecycle event.
        setEnabled(true);
        setShowInMenu(showInMenu);
        refresh();
        lifecycle.addListener(() -> refresh());
    }

    @Override
    public void setTitle(@Nullable String title) {
        super.setTitle(title);
        super.setDescription(title);
    }

    @Override
    public void setDescription(@Nullable String _ignored) {
    }
}
