/*
 * Callback that takes one search result list and the item to select, which may be null;
 * receiveEmpty sends an empty list with no selection.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class ActionResultReceiver {
    public final ActionProvider provider;

    public abstract void receive(final List items, @Nullable final Object selectedItem);

    protected ActionResultReceiver(final ActionProvider provider) {
        this.provider = provider;
    }

    public void receiveEmpty() {
        this.receive(Collections.emptyList(), null);
    }
}
