/*
 * Callback for the file prompt shown without a trash; resetCache hands the held files back to the
 * owning operation for a permanent, non-recursive delete.
 */
package norterex;

import java.util.Collection;

class DeleteFilesNoTrashAction extends OptionHandler2
{
    final Collection files;

    final DeleteOperation owner;

    DeleteFilesNoTrashAction( DeleteOperation owner_, Collection collection_ )
    {
        super();
        owner = owner_;
        files = collection_;
    }

    @Override
    protected void resetCache()
    {
        owner.runDelete( files, false, false );
    }
}
