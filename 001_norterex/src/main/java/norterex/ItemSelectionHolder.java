/*
 * Named reference that holds a replaceable list of items guarded by the instance lock, and by
 * default supplies no renderer image.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ItemSelectionHolder implements NamedRef
{
    private final List items = new ArrayList();
    
    @Override
    @Nullable
    public PaintableImage createRenderer(@NotNull final CompositeGraphLayer layer) {
        return null;
    }
    
    @NotNull
    public final synchronized List getItems() {
        // Returns an unmodifiable view of the live list, so later replaceItems changes show
        // through it.
        List referenceList = Collections.unmodifiableList(this.items);
        return referenceList;
    }
    
    public final synchronized boolean replaceItems(@NotNull final List newItems) {
        // Equal contents leave the list untouched and return false; true means the items changed.
        if (this.items.equals(newItems)) {
            return false;
        }
        CollectionUtils.replaceContents(this.items, newItems);
        return true;
    }
}
