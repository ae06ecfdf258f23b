/*
 * Scope provider that hands out a fixed rename-detection settings object and always reports itself
 * as inactive.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StatusSettingsProvider implements ScopeProvider {

    final RenameDetectionSettings settings;

    StatusSettingsProvider(RenameDetectionSettings settings) {
        this.settings = settings;
    }

    @NotNull
    @Override
    public RenameDetectionSettings getScope() {
        return settings;
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
