/*
 * Watches one repository for file changes and turns each batch of changed files into a refresh
 * call on a ChangedPathsListener. The base class drives the monitoring: it asks createMonitor for
 * a monitor and hands the changed files to refreshPaths. refreshPaths classifies them against a
 * repository root chosen by the local flag, and reports to the listener only when it finds
 * something.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LocalRefreshTask
        extends WorkingCopyUtils
{
    @NotNull
    private final Path repositoryRoot;
    @NotNull
    private final Path workingDir;
    @NotNull
    private final Path gitDir;
    /**
     * Selects the root model in refreshPaths. True treats repositoryRoot as a direct root; false
     * pairs it with the separate gitDir.
     */
    private final boolean local;
    @NotNull
    private final ChangedPathsListener listener;

    public LocalRefreshTask(@NotNull Path repositoryRoot, @NotNull Path workingDir, @NotNull Path gitDir, boolean local, @NotNull ChangedPathsListener listener, @NotNull FileMonitor fileMonitor, @NotNull RefreshSettings monitorSettings, @NotNull Executor executor) {
        super(repositoryRoot, fileMonitor, monitorSettings, executor);

        this.repositoryRoot = repositoryRoot;
        this.workingDir = workingDir;
        this.gitDir = gitDir;
        this.local = local;
        this.listener = listener; }

    @Override
    @Nullable
    protected VirtualFileMonitor createMonitor(@NotNull Path path, @NotNull FileMonitor fileMonitor, @NotNull FileChangeListener fileChangeListener)
            throws IOException {
        return RepositoryMonitorFactory.openRepository(path, fileMonitor, fileChangeListener);
    }

    @Override
    protected void refreshPaths(Set changedFiles)
    {
        ChangeResult changes = ChangeDetector.detect(changedFiles, this.local ? new DirectRepositoryRoot(this.repositoryRoot) :
                new AdminDirRepositoryRoot(this.repositoryRoot, this.gitDir));
        boolean commitsChanged = changes.isCommitsChanged();
        // Only working tree paths are taken here (getPaths(true, false)), unlike the (true, true)
        // used by RepositoryRefreshRequest.
        Set changedPaths = new HashSet(changes.getPaths(true, false));
        // When no commits changed and the working-tree set is empty, the method returns without
        // calling the listener.
        if ((!commitsChanged) && (changedPaths.size() <= 0)) {
            return;
        }
        // workingDir, not repositoryRoot, is the base path the listener receives.
        this.listener.refresh(commitsChanged, changedPaths, this.workingDir);
    }

    public boolean isLocal() {
        return this.local;
    }

    @NotNull
    public Path getRepositoryRoot()
    {
        return this.repositoryRoot;
    }
}
