/*
 * Removes paths from Git control with the client's rm command and reports every requested path to
 * the change tracker. When the flag is set, it first deletes the local files of paths that have no
 * status entry.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class RemoveFilesTask extends ListOperation {
  private final boolean keepLocalFiles;

  public static boolean removeFiles(List list, boolean keepLocalFiles, RepositoryClient client, CommandOutputSink output, ProgressSink progress, Flag flag) throws GitException {
    LOG.debug("Remove " + list + " (keepLocalFiles=" + !keepLocalFiles + ")");
    StatusScanner2 factory = StatusScanner2.create(ScanResult.ofPaths(list), client.getWorkTree());
    List list1 = new ArrayList<>();
    WorkTreeSnapshot snapshot = WorkTreeSnapshot.collect(factory, new HashSet(list));
    for (FsPath path1 : (Set<FsPath>) snapshot.getPaths()) {
      // Paths with a status entry go to rm as they are, and the others are judged by their index
      // entry.
      if (snapshot.getStatusEntry(path1) != null) {
        list1.add(path1);
      }
      else {
        IndexNode indexStatus = snapshot.getSource(path1).getIndexStatus();
        if (keepLocalFiles) {
          Path path = client.getRepository().toPath(path1);
          // A file that exists but cannot be deleted aborts the whole task before rm runs, and any
          // earlier deletions stay done.
          if (Files.exists(path) && !PathUtils.deleteFile(path)) {
            throw new GitException("Could not delete file \'" + path + "\'.");
          }
        }

        // Example: a path with no status entry and index type ADDED goes to rm, while a path with
        // index type REMOVED or no index entry is skipped.
        if (indexStatus != null && indexStatus.getType() != IndexStatus.REMOVED) {
          list1.add(path1);
        }
      }
    }

    // When nothing is left, rm is not invoked and false is returned.
    if (list1.isEmpty()) {
      return false;
    }
    else {
      client.createRmCommand().removePaths(list1, true, false, output.getMonitor(), progress);
      return true;
    }
  }

  public RemoveFilesTask(Collection collection, boolean keepLocalFiles) {
    super(collection);
    this.keepLocalFiles = keepLocalFiles;
  }

  @Override
  @Nullable
  protected EdtTask executeForFiles(List list, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag flag) throws GitException {
    removeFiles(list, this.keepLocalFiles, client, output, progress, flag);
    // All requested paths are reported whether or not rm ran.
    tracker.notifyPaths(list, ChangeType.EMPTY, false);
    return null;
  }
}
