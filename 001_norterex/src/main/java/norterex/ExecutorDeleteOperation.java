/*
 * Concrete delete operation that keeps an Executor and builds a DeletePathsTask for each confirmed
 * delete; the task reads the executor back from this owner for the trash calls.
 */
package norterex;

import java.util.Collection;
import java.util.concurrent.Executor;

class ExecutorDeleteOperation extends DeleteOperation
{
    final Executor executor;

    ExecutorDeleteOperation( CommandContext taskRunner_,
                                 ShellScope messages_, Executor executor_ )
    {
        super( taskRunner_, messages_ );
        executor = executor_;
    }

    @Override
    protected CommandHandler createTask( Collection collection_,
                                             boolean recursively_, boolean moveToTrash_ )
    {
        return new DeletePathsTask( this, collection_, recursively_, moveToTrash_ );
    }
}
