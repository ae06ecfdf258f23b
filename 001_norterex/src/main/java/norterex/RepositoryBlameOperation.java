/*
 * Builds the location directly from an existing TaskContext's root path and ref name; it never
 * returns a warning task and does not use the scope.
 */
package norterex;

import com.miratra.norterex.AppContext;

class RepositoryBlameOperation extends BlameOperation {
    final TaskContext repository;

    RepositoryBlameOperation(Integer limit, Sha1Digest filter, AppContext settings, EdtExecutor context,
            TaskContext repository) {
        super(limit, filter, settings, context);
        this.repository = repository;
    }

    @Override
    protected Pair2 computeBlame(ShellScope scope) {
        return new Pair2(new RepositoryLocation(repository.getLocation().getRootPath(), repository.getRefName()), null);
    }
}
