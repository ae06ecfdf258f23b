/*
 * Refresh manager that opens a monitor for each repository path through RepositoryMonitorFactory.
 * Every monitor shares the given file monitor and forwards changes to the supplied listener.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class PathStateLoader extends RefreshManager {
  PathStateLoader(WorkTreeFrame panel, RepositoryItemsListener environment, Executor executor, FileMonitor sharedFileMonitor, RefreshSettings offlineSupport) {
    super(environment, executor, sharedFileMonitor, offlineSupport);
  }

  @Override
  protected VirtualFileMonitor createController(@NotNull Path refName, @NotNull FileMonitor sharedFileMonitor, @NotNull FileChangeListener repositoryRefreshManager) throws IOException {
    // An IOException from opening the repository propagates to the caller instead of being handled
    // here.
    VirtualFileMonitor controller = RepositoryMonitorFactory.openRepository(refName, sharedFileMonitor, repositoryRefreshManager);

    return controller;
  }
}
