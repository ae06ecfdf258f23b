/*
 * Callback for the directory prompt shown without a trash; resetCache has the owner permanently
 * and recursively delete the held directory list.
 */
package norterex;

import java.util.List;

class DeleteDirsNoTrashAction extends OptionHandler2
{
    final List dirs;

    final DeleteOperation owner;

    DeleteDirsNoTrashAction( DeleteOperation owner_, List list_ )
    {
        super();
        owner = owner_;
        dirs = list_;
    }

    @Override
    protected void resetCache()
    {
        owner.runDelete( dirs, true, false );
    }
}
