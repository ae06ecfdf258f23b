/*
 * Boolean flags keyed by name, where getFlag takes the value to fall back on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OptionStore {
    boolean getFlag(final @NotNull String key, final boolean def);

    void setFlag(final @NotNull String key, boolean show);

    /**
     * Asking with both defaults shows whether the answer depends on them: equal results are
     * returned, and differing ones give null.
     */
    default @Nullable Boolean getForcedFlag(final @NotNull String key) {
        final boolean showOnTrue = this.getFlag(key, true);
        final boolean showOnFalse = this.getFlag(key, false);
        return showOnTrue == showOnFalse ? showOnTrue : null;
    }
}
