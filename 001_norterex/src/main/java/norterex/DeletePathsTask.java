/*
 * Background task that carries the recursion and trash choices for one delete. When run on its
 * list of paths, it forwards them to DeleteOperation.deleteFiles along with the repository paths,
 * change tracker, progress sink, cancel flag and the owner's executor.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class DeletePathsTask extends ListOperation
{
    private static final Logger2 logger = Log.getLogger("norterex.operation.delete");

    final boolean recursive;

    final boolean moveToTrash;

    final ExecutorDeleteOperation owner;

    DeletePathsTask( ExecutorDeleteOperation owner_, Collection collection_,
                   boolean recursive_, boolean moveToTrash_ )
    {
        super( collection_ );
        owner = owner_;
        recursive = recursive_;
        moveToTrash = moveToTrash_;
    }

    @Override
    @Nullable
    protected EdtTask executeForFiles( List list_, RepositoryClient gitOperationFactory_,
                         CommandOutputSink consoleContext_,
                         ChangeTracker changeTracker_,
                         ProgressSink progressSink_, Flag cancelFlag_ )
            throws GitException
    {
        // A GitException from deleteFiles propagates to the caller; no follow-up EdtTask is
        // returned.
        DeleteOperation.deleteFiles( list_, recursive, moveToTrash, gitOperationFactory_.getRepository(), changeTracker_, owner.executor, progressSink_, cancelFlag_, logger );
        return null;
    }
}
