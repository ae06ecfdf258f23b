package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs an optional item list with the compare options that apply to it.
 */
class ConfigurableItems {

    private final List items;
    @NotNull
    private final CompareOptions2 config;

    /**
     * The items may be null, and getItems passes that null through unchanged.
     */
    public ConfigurableItems(@Nullable List items, @NotNull CompareOptions2 config) {
        this.items = items;
        this.config = config;
    }

    @Nullable
    public List getItems() {
        return items;
    }

    @NotNull
    public CompareOptions2 getConfig() {
        return config;
    }
}
