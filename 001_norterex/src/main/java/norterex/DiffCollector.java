/*
 * StatusListener that appends each status entry to a shared result list and uses a shared path set
 * to reject any path reported twice. A raised Flag turns into Cancellation whenever the caller
 * checks.
 */
package norterex;

import java.util.List;
import java.util.Set;

class DiffCollector implements StatusListener {

  final Set seenPaths;
  final FileLocation target;
  final CommitHolder source;
  final List results;
  final Flag monitor;

  DiffCollector(Set seenPaths, FileLocation target, CommitHolder source, List results, Flag monitor) {
    this.seenPaths = seenPaths;
    this.target = target;
    this.source = source;
    this.results = results;
    this.monitor = monitor;
  }

  @Override
  public void onStatusEntry(StatusEntry4 d) {
    FsPath path = d.getRef();
    // On a duplicate path the exception key names the comparison: a commit target with a null
    // source gives "commit->parent", and a workspace target with a source gives "wtindex->commit".
    if (!seenPaths.add(path)) {
      throw new LocalizedException((this.target instanceof CommitHolder ? "commit" : "wtindex") + "->" +
          (this.source != null ? "commit" : "parent"), path + ";source=" + this.source + ";target=" + this.target);
    }

    results.add(d);
  }

  @Override
  public void checkCancelled() throws Cancellation {
    if (monitor.isRaised()) {
      throw new Cancellation();
    }
  }
}
