package norterex;

import java.util.Collection;

/**
 * Notified when items are added to or removed from a repository model.
 */
public interface ChangeListener10 {
    void onAdded(RepositoryModel2 model, Collection items);

    void onRemoved(RepositoryModel2 model, Collection items);
}
