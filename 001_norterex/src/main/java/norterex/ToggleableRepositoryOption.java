/*
 * A HostingQuery over a set of ref names that also carries an on/off flag fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ToggleableRepositoryOption extends HostingQuery {
    private final boolean enabled;

    public ToggleableRepositoryOption(boolean enabled, @NotNull RefNameSet refNames) {
        super(refNames);
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
