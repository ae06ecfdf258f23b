/*
 * Warns when a repository, the git home directory or the git alternate directory lies on a
 * non-local path, since each can slow refreshes. check runs all three tests in that order. The git
 * home and alternate directory are each tested once per checker. A repository path is tested only
 * the first time it is seen, and after one non-local repository no further repository warning
 * appears.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RefreshPerformanceChecker
{
    private final GitExecutableProvider context;
    private final NotificationHandler reporter;
    private final Set checkedPaths;
    private boolean repoWarned;
    private boolean gitHomeWarned;
    private boolean gitInstallWarned;

    public RefreshPerformanceChecker(@NotNull GitExecutableProvider context, @NotNull NotificationHandler displayId)
    {
        this.checkedPaths = new HashSet();
        this.context = context;
        this.reporter = displayId;
    }

    public void check(Path path)
    {
        this.checkRepository(path);
        this.checkGitHome();
        this.checkGitInstallation();
    }

    private void checkRepository(Path path)
    {
        // add returns false for a path seen before, so repeats skip the test entirely.
        if (this.checkedPaths.add(path))
        {
            if (!FileLocationUtils.isLocalPath(path) && !this.repoWarned)
            {
                this.repoWarned = true;
                new NonLocalRepoWarning(this, "refresh-performance-repository-not-local", null,
                        "Possible refresh performance problem", Severity.WARNING, null, true, this.reporter, path).show();
            }
        }
    }

    private void checkGitHome()
    {
        if (!this.gitHomeWarned)
        {
            // The flag is set before the test, so the git home is checked once even when it turns
            // out local and no warning is shown.
            this.gitHomeWarned = true;
            Path path = this.context.getGitExecutable().getRepositoryConfig().getDir();
            if (!FileLocationUtils.isLocalPath(path))
            {
                new GitConfigLocationWarning(this, "refresh-performance-git-home-not-local", null,
                        "Possible refresh performance problem", Severity.WARNING, null, true, this.reporter, path).show();
            }
        }
    }

    private void checkGitInstallation()
    {
        if (!this.gitInstallWarned)
        {
            this.gitInstallWarned = true;
            Path path = this.context.getGitExecutable().getRepositoryConfig().getAltDir();
            // A missing alternate directory counts as nothing to warn about.
            if (path != null && !FileLocationUtils.isLocalPath(path))
            {
                new GitInstallLocationWarning(this, "refresh-performance-git-installation-not-local", null,
                        "Possible refresh performance problem", Severity.WARNING, null, true, this.reporter, path).show();
            }
        }
    }

    static void appendPath(Path path, ValueSink sink)
    {
        // Makes the path absolute and resolves it against home aliases before storing it in the
        // sink.
        sink.setPath(PathAliases.createWithHome().resolve(PathUtils.getAbsolutePath(path)));
    }
}
