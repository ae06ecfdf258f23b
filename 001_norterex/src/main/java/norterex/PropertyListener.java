package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told the name of an action property ("Name", "ToolTip", "icon", "Enabled", "Selected", "Visible",
 * "Keystroke", ...) after it changed.
 */
public interface PropertyListener {
    /**
     * Only the name is passed; the new value has to be read from the action.
     */
    void propertyChanged(@NotNull String name);
}
