package norterex;

import java.util.Collection;

/**
 * Notified when items are added to or removed from a repository model.
 */
public interface ChangeListener10 {
    void onAdded(WorkTreeModel model, Collection items);

    void onRemoved(WorkTreeModel model, Collection items);
}
