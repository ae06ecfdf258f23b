/*
 * Holder for a nullable list. setItems keeps the reference as given, and getItems returns a
 * read-only view of it, or null.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class ListSlot {
    private List items;

    @Nullable
    public final List getItems() {
        return this.items != null ? Collections.unmodifiableList(this.items) : null;
    }

    public final void setItems(@Nullable List items) {
        this.items = items;
    }
}
