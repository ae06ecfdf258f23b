/*
 * Base class for a searchable source of list items in the find dialog. Subclasses load, search
 * text into an ActionResultReceiver, draw items, and map an item to the Runnable run when it is
 * chosen. The search text lives in an ObjectHolder passed in from outside, so the caller decides
 * how long it is kept.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

public abstract class ActionProvider {
    /**
     * Static color style that ActionSearchEntry reads for disabled labels, label context and
     * shortcut text; it stays null until setLogger is called.
     */
    private static ColorValue logger;
    private final String name;
    private final ObjectHolder store;

    public abstract void drawItem(final Object item, final int x, final int y, final int width, final int height, final int padding, final boolean selected, final Color foreground, final Color background, final Event event);

    public abstract void load();

    protected abstract void search(final String text, final ActionResultReceiver receiver);

    protected abstract @Nullable Runnable actionFor(final Object item, final TextField searchBox);

    public static ColorValue getLogger() {
        return ActionProvider.logger;
    }

    public static void setLogger(final ColorValue logger) {
        ActionProvider.logger = logger;
    }

    protected ActionProvider(final String name, final ObjectHolder store) {
        this.name = name;
        this.store = store;
    }

    public String getName() {
        return this.name;
    }

    public @Nullable String getStoredValue() {
        return (String) this.store.getValue();
    }

    public void setStoredValue(final String s) {
        this.store.swapValue(s);
    }

    /**
     * Hook that sees each key event from the search box before the controller handles it; the
     * default does nothing.
     */
    public void onEvent(final Event event, @Nullable final Object o) {
    }
}
