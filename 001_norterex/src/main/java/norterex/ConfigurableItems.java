/*
 * Holds, in final fields, a possibly null raw List of items together with the non-null
 * LineCompareOptions that go with them, and hands both back unchanged through getters.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigurableItems {

    private final List items;
    @NotNull
    private final LineCompareOptions config;

    public ConfigurableItems(@Nullable List items, @NotNull LineCompareOptions config) {
        this.items = items;
        this.config = config;
    }

    @Nullable
    public List getItems() {
        return items;
    }

    @NotNull
    public LineCompareOptions getConfig() {
        return config;
    }
}
