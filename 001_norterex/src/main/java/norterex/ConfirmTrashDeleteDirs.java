/*
 * Callback for the directory delete prompt offered when a trash exists: resetCache recursively
 * trashes the held directories, while onCancel recursively deletes them permanently.
 */
package norterex;

import java.util.List;

class ConfirmTrashDeleteDirs extends AbstractOptionListener
{
    final List dirs;

    final DeleteOperation owner;

    ConfirmTrashDeleteDirs( DeleteOperation owner_, List list_ )
    {
        super();
        owner = owner_;
        dirs = list_;
    }

    @Override
    protected void resetCache()
    {
        owner.runDelete( dirs, true, true );
    }

    @Override
    protected void onCancel()
    {
        owner.runDelete( dirs, true, false );
    }
}
