/*
 * Refresh job for a log file frame's cached repository root. It reports the monitor as active
 * while the frame's dispatcher is idle for that root. refresh resumes the root that
 * FileLogSource.createJob paused. If commits changed, it also reloads the commit graph and
 * refreshes paths and working copies.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class FileLogSession implements RefreshJob {
  final FileLogSource source;

  FileLogSession(FileLogSource source) {
    this.source = source;
  }

  @Override
  public boolean isMonitorActive() {
    return this.source.frame.actionDispatcher
        .isIdle(Collections.singleton(this.source.frame.cachedRoot));
  }

  @Override
  public EdtTask refresh(MultiMap roots, @Nullable HostingQuery hosting) throws GitException {
    Path path = this.source.frame.cachedRoot.getRootPath();

    // Only the first key equal to the frame's root path is handled; if no key matches, resume is
    // not called by this job.
    for (Path root : (Set<Path>) roots.keys()) {
      if (root.equals(path)) {
        ChangeResult update =
            this.source.frame.actionDispatcher
                .resume(this.source.frame.cachedRoot, roots.get(root));
        if (update.isCommitsChanged()) {
          // The graph is reloaded from the node cache in default mode before the root's paths and
          // the working copies are refreshed.
          this.source.frame.logTable.loadCommitsWithNodeCache(GraphUpdateMode.DEFAULT, hosting, null);
          this.source.frame.actionDispatcher.refreshPaths(Collections.singletonList(root));
          WorkingCopyUtils.refresh();
        }
        break;
      }
    }

    // No follow-up task is returned for the event thread.
    return null;
  }
}
