package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checkable action that shows or hides the comparison's current-line marks. Its state is stored
 * under the given key, so the choice survives a restart.
 */
public final class PreferenceToggleAction extends Action
{
    private final CompareModel model;
    private final Preferences preferences;
    private final String key;

    public PreferenceToggleAction(@NotNull CompareModel model, @NotNull Preferences preferences, @NotNull String key, boolean defaultValue)
    {
        this.model = model;
        this.preferences = preferences;
        this.key = key;
        // The stored value wins over defaultValue, and the model is set at once so it matches the
        // check mark from the start.
        boolean enabled = preferences.getBoolean(key, defaultValue);
        setSelectable(true);
        setSelected(enabled);
        model.setLayoutEnabled(enabled);
    }

    @Override
    protected void execute()
    {
        // Inverts the current selection; the new state is stored before the model is updated.
        boolean enabled = !isSelected();
        setSelected(enabled);
        preferences.putBoolean(key, enabled);
        model.setLayoutEnabled(enabled);
    }
}
