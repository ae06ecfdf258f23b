/*
 * Base for graph row items that carry an arbitrary data object and write themselves into a
 * StyledTextSink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class GraphRowItem implements ImageProvider {
    public abstract void handle(@NotNull StyledTextSink sink);

    private final Object data;

    protected GraphRowItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public boolean isActive() {
        // Items count as active unless a subclass overrides this.
        return true;
    }
}
