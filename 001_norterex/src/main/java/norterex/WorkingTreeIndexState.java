/*
 * Holds whether working tree and Index nodes are enabled for a log and how they load, persisting
 * the on-demand choice in preferences and notifying listeners when the mode changes. The mode
 * starts from the stored flag: true or missing gives ondemand, false gives permanent. temporary is
 * never restored from preferences; only setMode sets it, and demoteTemporaryToOnDemand turns it
 * back into ondemand.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingTreeIndexState
{
    /**
     * Read once when the class initializes; later changes to the property are not seen by this
     * field.
     */
    public static final boolean ENABLED = new WorkingTreeEnabledProp().getValueSynchronized();

    public static void setOnDemand(final boolean value, final Preferences preferences)
    {
        preferences.putBoolean("log.wtIndex.onDemand", value);
    }

    private final Preferences config;
    private final boolean enabled;
    private final ChangeNotifier listeners;
    private LoadMode mode;

    public WorkingTreeIndexState(final Preferences model, final boolean enabled)
    {
        this.config = model;
        this.enabled = enabled && ENABLED;
        this.listeners = new ChangeNotifier();
        this.mode = model.getBoolean("log.wtIndex.onDemand", true) ? LoadMode.ondemand : LoadMode.permanent;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Nullable
    public LoadMode getMode()
    {
        if (!this.enabled)
            return null;

        return this.mode;
    }

    public void setMode(@NotNull final LoadMode value)
    {
        if (value == this.mode)
            return;

        this.mode = value;
        // Both ondemand and temporary store true, so a temporary mode reloads as ondemand.
        this.config.putBoolean("log.wtIndex.onDemand", value != LoadMode.permanent);
        listeners.fireChanged(this);
    }

    /**
     * Turns a {@link LoadMode#temporary} mode into a {@link LoadMode#ondemand}.
     *
     * @return True if a change occurred, false otherwise.
     */
    public boolean demoteTemporaryToOnDemand()
    {
        if (this.mode != LoadMode.temporary)
            return false;

        // Preferences are not written here, since temporary already stored the same true flag.
        this.mode = LoadMode.ondemand;
        listeners.fireChanged(this);
        return true;
    }

    public void addListener(@NotNull final ChangeListener2 listener)
    {
        this.listeners.addListener(listener);
    }
}
