package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toggle whose selected state means "not on demand", so selecting it sets permanent mode and
 * clearing it sets on-demand mode.
 */
final class OnDemandSwitch extends Action {
    private final WorkingTreeIndexState settings;

    public OnDemandSwitch(@NotNull WorkingTreeIndexState settings) {
        this.settings = settings;
        this.setSelectable(true);
        // A disabled settings object gets no listener, so the action is disabled and only syncs
        // once below.
        if (settings.isEnabled()) {
            settings.addListener(state -> this.syncFromSettings());
        } else {
            this.setEnabled(false);
        }
        this.syncFromSettings();
    }

    @Override
    protected void execute() {
        // The menu has toggled the state when this runs, so isSelected is the new value.
        this.settings.setMode(this.isSelected() ? LoadMode.permanent : LoadMode.ondemand);
    }

    private void syncFromSettings() {
        // Any mode other than ondemand shows as selected, matching applyToSettings.
        this.setSelected(this.settings.getMode() != LoadMode.ondemand);
    }
}
