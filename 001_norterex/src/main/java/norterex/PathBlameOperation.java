/*
 * Resolves the repository for a filesystem path, starting the search at the given digest, or at
 * HEAD when none is given. On success it returns the location for BlameOperation to run the task.
 * When no repository root is found, it returns a deferred task that shows a warning naming the
 * path and stating that its parent directories were searched too.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.norterex.AppContext;

class PathBlameOperation extends BlameOperation {
    final Path repositoryPath;
    final AppContext settings3;
    final Sha1Digest options;

    PathBlameOperation(Integer limit, Sha1Digest filter, AppContext settings, EdtExecutor context, Path path,
            AppContext settings3, Sha1Digest options) {
        super(limit, filter, settings, context);
        repositoryPath = path;
        this.settings3 = settings3;
        this.options = options;
    }

    @Override
    protected Pair2 computeBlame(ShellScope scope) throws GitException {
        RepositoryLocation location = LogRepositoryTask.resolveRepository(repositoryPath, false, settings3,
                scope, options != null ? new DigestLabel(options) : CommitRef3.HEAD);
        if (location == null) {
            // A local copy of the field is captured by the lambda that builds the warning.
            Path path = repositoryPath;
            return new Pair2(null,
                    (EdtTask) ignoredScope -> MessageDialogs.showWarningLater("sgBlameCantFindRepositoryRoot", "Blame",
                    "Could not find the repository root.",
                    "The repository root could neither be found in\n\n" + FileNames.toDisplayName(path)
                    + "\n\nnor in its parent directories. Maybe the directory has been removed outside "
                    + GitUser.getAuthorEmail() + "?",
                    false, scope, new ComponentKind[0]));
        }
        return new Pair2(location, null);
    }
}
