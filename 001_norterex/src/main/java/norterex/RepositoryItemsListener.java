/*
 * Receives collections of items added to or removed from a work tree model.
 */
package norterex;

import java.util.Collection;

public interface RepositoryItemsListener {
    void onAdded(WorkTreeModel model, Collection items);

    void onRemoved(WorkTreeModel model, Collection items);
}
