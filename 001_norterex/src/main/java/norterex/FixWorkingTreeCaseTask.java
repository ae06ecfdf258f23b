/*
 * Renames one working tree file back to the old path recorded in its status entry, then reports
 * the path to the change tracker. The entry is found by a status scan limited to that single path.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FixWorkingTreeCaseTask extends SingleRefOperation {
  public FixWorkingTreeCaseTask(TaskContext side) {
    super(side);
  }

  @Override
  protected void runOnRef(FsPath path1, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag flag) throws GitException {
    LOG.debug("Fix working tree case for " + path1);
    StatusScanner2 factory = StatusScanner2.create(ScanResult.of(Collections.singleton(new SubmoduleRef(path1, ChangeType.INFINITY))), client.getWorkTree());
    List list = new ArrayList<>();
    factory.scanAndGetState(factory.getInitializedRanges(), new MatchingEntryCollector(this, flag, path1, list));
    // Zero matches and several matches fail alike, because only a single status entry gives one
    // source path and one target path.
    if (list.size() != 1) {
      throw new GitException("Could not find working tree file '" + path1 + "'");
    }

    DetailedStatus first = (DetailedStatus) list.getFirst();

    try {
      RepoPaths root = client.getRepository();
      Path path = root.toPath(first.getPath());
      Path targetPath = root.toPath(first.getOldPath());
      // Move through a temporary name so that a change of case only is also applied.
      Path tempPath = Files.createTempFile(path.getParent(), path.getFileName().toString(), "");
      // createTempFile makes a real file only to reserve a free name next to the source, so it is
      // deleted before the move, which would otherwise fail because the target already exists.
      Files.delete(tempPath);
      Files.move(path, tempPath);
      Files.move(tempPath, targetPath);
    }
    catch (IOException e) {
      // I/O failures surface as GitException, the only checked exception runOnRef declares.
      throw new GitException(e);
    }

    tracker.notifyPath(path1, ChangeType.EMPTY, false);
  }
}
