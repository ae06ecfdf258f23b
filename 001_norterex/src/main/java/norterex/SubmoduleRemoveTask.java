/*
 * Removes submodules one path at a time through a single submodule command from the repository
 * client, walking the paths with a ProgressIterator. After each removal it reports a change for
 * both that path and the repository root. It returns null, so no follow-up task is handed back.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class SubmoduleRemoveTask extends ListOperation {
  public SubmoduleRemoveTask(Collection paths) {
    super(paths);
  }

  @Override
  @Nullable
  protected EdtTask executeForFiles(List paths, RepositoryClient repo, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag flag) throws GitException {
    SubmoduleCommand command = repo.createSubmoduleCommand();
    Iterator iterator = new ProgressIterator(paths, progress);

    while (iterator.hasNext()) {
      FsPath path = (FsPath) iterator.next();
      command.removeSubmodule(path, output.getMonitor());
      // The root is notified along with the removed path on every pass, so both the submodule
      // entry and the enclosing repository are reported changed.
      tracker.notifyPath(path, ChangeType.INFINITY, true);
      tracker.notifyPath(FsPath.ROOT, ChangeType.INFINITY, true);
    }

    return null;
  }
}
