/*
 * Calls refresh once in the constructor, before any subclass fields are set, and again on every
 * lifecycle event. setText also copies the title into the description, whose own setter does
 * nothing.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

abstract class LifecycleRefreshedAction extends Action {
    protected abstract void refresh();

    protected LifecycleRefreshedAction(Lifecycle lifecycle, boolean showInMenu) {
        setEnabled(true);
        setVisible(showInMenu);
        refresh();
        lifecycle.addListener(() -> refresh());
    }

    @Override
    public void setText(@Nullable String title) {
        super.setText(title);
        super.setDescription(title);
    }

    @Override
    public void setDescription(@Nullable String _ignored) {
    }
}
