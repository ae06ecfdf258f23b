/*
 * Callback for the file delete prompt offered when a trash exists: resetCache moves the held files
 * to the trash, onCancel deletes them permanently, neither recursively.
 */
package norterex;

import java.util.Collection;

class ConfirmTrashDelete extends AbstractOptionListener
{
    final Collection files;

    final DeleteOperation owner;

    ConfirmTrashDelete( DeleteOperation owner_, Collection collection_ )
    {
        super();
        owner = owner_;
        files = collection_;
    }

    @Override
    protected void resetCache()
    {
        owner.runDelete( files, false, true );
    }

    @Override
    protected void onCancel()
    {
        owner.runDelete( files, false, false );
    }
}
