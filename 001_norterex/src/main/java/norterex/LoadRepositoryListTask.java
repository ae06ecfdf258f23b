/*
 * Opens the local repository at a path with the configured git executable and checks that it is
 * valid. It then reads the local branches and reports them to the callback as head infos. The
 * repository is released in a finally block once branch reading ends, before the callback runs.
 * doRun returns null, so no UI work follows.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadRepositoryListTask extends CommandOperation {

    private final GitExecutable gitExecutable;
    private final Path path;
    private final RepositoryCallback callback;

    public LoadRepositoryListTask(Path path, RepositoryCallback callback, GitExecutable gitExecutable) {
        this.gitExecutable = gitExecutable;
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected EdtTask doRun(@NotNull ProgressSink progressSink, @NotNull Flag cancelation) throws RepositoryException, GitStateException {
        DefaultRepositoryFactory repoFactory = new DefaultRepositoryFactory(gitExecutable.getExecutablePath());
        Repository6 repository = repoFactory.open(path, TreeChecker.DEFAULT);
        repository.checkValid();
        List refs;
        try {
            refs = RefList.getLocalBranches(repository);
        } finally {
            repository.release();
        }

        callback.onRepositoryList(path, HeadInfoImpl.refsOf(refs));
        return null;
    }
}
