/*
 * Supplies perspective preferences and the default window type setting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SettingsSource {
    @NotNull
    PerspectivePreferences getDefaultFileName();
    @NotNull
    StringSetting getDefaultWindowType();
}
