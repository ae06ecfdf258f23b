package norterex;

import java.nio.file.Path;

public abstract interface RepositoryBusyChecker
{
    // lets the refresh proceed even while the repository is locked
    public static final RepositoryBusyChecker ALWAYS_BUSY = new RepositoryBusyChecker()
    {
        public boolean handleRepositoryInProgress(Path path) {
            return true;
        } };

    public abstract boolean handleRepositoryInProgress(Path path);
}
