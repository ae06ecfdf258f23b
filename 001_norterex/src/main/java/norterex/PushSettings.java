/*
 * Remembers the last non-default remote branch, reading it once from the node and caching it in a
 * field.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class PushSettings {
    private final PrefsNode settings;
    private String lastNonDefaultRemoteBranch;

    public PushSettings(PrefsNode settings) {
        this.settings = settings;
        this.lastNonDefaultRemoteBranch = settings.getString("lastNonDefaultRemoteBranch", null);
    }

    @Nullable
    public String getLastNonDefaultRemoteBranch() {
        return this.lastNonDefaultRemoteBranch;
    }

    public void setLastNonDefaultRemoteBranch(@Nullable String lastNonDefaultRemoteBranch) {
        // The field is set before the write through ConfigUtils.putString, so
        // getLastNonDefaultRemoteBranch returns the new value even while the write runs; null is
        // accepted.
        this.lastNonDefaultRemoteBranch = lastNonDefaultRemoteBranch;
        ConfigUtils.putString("lastNonDefaultRemoteBranch", lastNonDefaultRemoteBranch, this.settings);
    }
}
