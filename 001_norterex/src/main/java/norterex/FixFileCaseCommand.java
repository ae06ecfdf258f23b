/*
 * Makes the spelling of given paths agree between working tree and index. Each requested path is
 * looked up in the index and its real on-disk spelling is found; then either the index entry is
 * moved to the disk spelling through a MoveCommand (updateIndex true) or the disk file is renamed
 * to the index spelling (updateIndex false). Paths missing from the index are logged and skipped.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

final class FixFileCaseCommand extends ListOperation {
   private final boolean updateIndex;

   public FixFileCaseCommand(Collection filesToFixCase, boolean updateIndex) {
      super(filesToFixCase);
      this.updateIndex = updateIndex;
   }

   @Override
   @Nullable
   protected EdtTask executeForFiles(List filesToFixCase, RepositoryClient client, CommandOutputSink context, ChangeTracker changeTracker, ProgressSink working, Flag buffer) throws GitException {
      // Lookup keys are built with copy(), and the index entries below are keyed the same way, so
      // both sides match on that form.
      Set<FsPath> filesToFixCaseSet = (Set)filesToFixCase.stream().map((p) -> {
         return ((FsPath)p).copy();
      }).collect(Collectors.toSet());
      RepoIndex ls = client.openRepository().getIndex();
      if (ls == null) {
         throw new GitException("No index state present.");
      }
      else {
         final Map<FsPath, FsPath> indexPaths = new HashMap();
         // Maps each key to the path as the index spells it, keeping only requested paths.
         ls.newTreeFinder(false).forEachEntry((Consumer<IndexEntryView>)(status) -> {
            FsPath filePath = status.getFileInfo();
            FsPath key = filePath.copy();
            if (filesToFixCaseSet.contains(key)) {
               indexPaths.put(key, filePath);
            }

         });
         RepoPaths repo = client.getRepository();
         OutputListener progressSink = context.getMonitor();
         MoveCommand moveCommand = this.updateIndex ? client.createMoveCommand() : null;
         Iterator iterator = filesToFixCase.iterator();

         while(iterator.hasNext()) {
            FsPath path = (FsPath)iterator.next();
            FsPath indexPath = indexPaths.get(path.copy());
            if (indexPath == null) {
               LOG.warn("Path '" + path + "' does not exist in Index.");
            }
            else {
               Path localPath = repo.toPath(path);

               try {
                  Path canonicalPath = FileUtils2.canonicalPath(localPath);
                  FsPath canonicalRepoPath = repo.toRepoPath(canonicalPath);
                  FsPath canonicalParentPath = canonicalRepoPath.requireParent();
                  // Only the file name may change: if the parent directories differ between disk
                  // and index, the command fails for this path and every path after it.
                  if (!canonicalParentPath.equals(indexPath.requireParent())) {
                     throw new GitException("Can't fix case for local file '" + canonicalRepoPath.toRelativeString() + "'", "The parent directory '" + canonicalParentPath + "' is already present with wrong case. Please have a fresh clone to correct this problem.");
                  }

                  // The two branches go in opposite directions: the move renames indexPath to the
                  // disk spelling, while the fallback renames the disk file to the index spelling.
                  if (moveCommand != null) {
                     moveCommand.move(indexPath, canonicalRepoPath, progressSink);
                  }
                  else {
                     Path newLocalPath = repo.toPath(indexPath);
                     // rename in two steps through a temporary file next to the target
                     Path temporaryPath = Files.createTempFile(newLocalPath.getParent(), newLocalPath.getFileName().toString(), "");
                     FileUtils2.renameWithRetry(localPath, temporaryPath);
                     FileUtils2.renameWithRetry(temporaryPath, newLocalPath);
                     progressSink.printOutput("Renaming '" + canonicalRepoPath.toRelativeString() + "' to '" + indexPath.toRelativeString() + "'");
                  }
               }
               catch (IOException ex) {
                  throw new GitException(ex);
               }
            }
         }

         return null;
      }
   }
}
