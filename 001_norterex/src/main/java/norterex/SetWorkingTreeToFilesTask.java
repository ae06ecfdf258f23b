/*
 * Background repository operation that rolls single files back to a commit: selected files are
 * checked out from that commit into the working tree, other files are deleted, and the touched
 * paths are optionally staged. Before any file is touched it checks every path for submodules and
 * local modifications, throwing GitException on the first problem. Delete failures are reported to
 * command output and the log but do not stop the task.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SetWorkingTreeToFilesTask extends SingleRepositoryOperation {
   private final Sha1Digest commitId;
   private final List selectedFiles;
   private final List otherFiles;
   private final boolean stage;

   public SetWorkingTreeToFilesTask(RepositoryInfo repository, Sha1Digest commitId, List selectedFiles, List otherFiles, boolean stage) {
      super(repository);
      this.commitId = commitId;
      this.selectedFiles = selectedFiles;
      this.otherFiles = otherFiles;
      this.stage = stage;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext side, @NotNull RepositoryClient workTree, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressMonitor, @NotNull Flag monitor) throws GitException {
      if (side == null) {
         reportNullArgument(0);
      }

      if (workTree == null) {
         reportNullArgument(1);
      }

      if (commandOutput == null) {
         reportNullArgument(2);
      }

      if (changeListener == null) {
         reportNullArgument(3);
      }

      if (progressMonitor == null) {
         reportNullArgument(4);
      }

      if (monitor == null) {
         reportNullArgument(5);
      }

      LOG.debug("Set working tree for " + this.selectedFiles + " of " + side + " to " + this.commitId + " (stage=" + this.stage + ").");
      // The checks cover both lists at once, so a problem with a file to be deleted also prevents
      // every checkout.
      Set<FsPath> all = CollectionUtils.union(new Collection[]{this.selectedFiles, this.otherFiles});
      checkFilesModifiable(all, workTree, this.stage);
      RepoPaths data = side.getLocation();
      // Collects only paths actually written or deleted, so a file that could not be deleted stays
      // out of staging.
      List<FsPath> staged = new ArrayList(this.selectedFiles.size() + this.otherFiles.size());
      Iterator iterator = this.selectedFiles.iterator();

      FsPath path;
      while(iterator.hasNext()) {
         path = (FsPath)iterator.next();
         // Each selected path is checked out from commitId to its location under the repository
         // and then marked changed.
         CheckoutParams params = new CheckoutParams(this.commitId, path);
         Path dest = data.toPath(path);
         CheckoutFileTask.checkoutFile(dest, params, workTree);
         staged.add(path);
         WorkingCopyUtils.markChanged(dest, ChangeType.EMPTY);
      }

      iterator = this.otherFiles.iterator();

      while(iterator.hasNext()) {
         path = (FsPath)iterator.next();
         Path dest = data.toPath(path);
         // A missing file is reported to command output instead of raising an error, and it is not
         // staged.
         if (Files.exists(dest)) {
            try {
               Files.deleteIfExists(dest);
               staged.add(path);
            } catch (IOException e) {
               commandOutput.writeOutput("Could not delete file " + path.getRelativeName());
               LOG.error("Could not delete " + dest, e);
            }
         } else {
            commandOutput.writeOutput("File does not exist, hence can't be deleted: " + path.getRelativeName());
         }
      }

      // Staging is skipped when nothing was written or deleted, for example when no file was
      // selected and every other file was already missing.
      if (this.stage && staged.size() > 0) {
         workTree.createStageOperation().stageFiles(staged, true, true, commandOutput.getMonitor(), progressMonitor);
      }

      WorkingCopyUtils.flush();
      return null;
   }

   /**
    * Scans only the given paths. A path with a status entry is rejected as a submodule. When
    * staging, the index must show UNCHANGED, and a missing index status yields null, which also
    * counts as modified. In the working tree only UNCHANGED or AS_INDEX pass, so a file edited but
    * not staged fails with "modified in the working tree". Paths without a source entry pass
    * unchecked.
    */
   private static void checkFilesModifiable(@NotNull Set<FsPath> paths, @NotNull RepositoryClient workTree, boolean forStage) throws GitException {
      if (paths == null) {
         reportNullArgument(6);
      }

      if (workTree == null) {
         reportNullArgument(7);
      }

      StatusScanner2 gitCommand = StatusScanner2.create(ScanResult.ofPaths(paths), workTree.getWorkTree());
      WorkTreeSnapshot snapshot = WorkTreeSnapshot.collect(gitCommand, new HashSet(paths));
      Iterator iterator = snapshot.getPaths().iterator();

      while(iterator.hasNext()) {
         FsPath path = (FsPath)iterator.next();
         if (snapshot.getStatusEntry(path) != null) {
            throw new GitException("Submodule '" + path.toRelativeString() + "' can't be replaced by a file.");
         }

         DetailedStatus entry = snapshot.getSource(path);
         if (entry != null) {
            IndexNode indexStatus = entry.getIndexStatus();
            IndexStatus indexType = indexStatus != null ? indexStatus.getType() : null;
            if (forStage && indexType != IndexStatus.UNCHANGED) {
               throw new GitException("File '" + path.toRelativeString() + "' is modified in the Index.");
            }

            WorkTreeFileStatus workTreeStatus = entry.getWorkingTreeStatus().getType();
            if (workTreeStatus != WorkTreeFileStatus.UNCHANGED && workTreeStatus != WorkTreeFileStatus.AS_INDEX) {
               throw new GitException("File '" + path.toRelativeString() + "' is modified in the working tree.");
            }
         }
      }

   }

   /**
    * Codes 6 and 7 come from checkFilesModifiable and name arguments "0" and "1".
    */
   private static void reportNullArgument(int additionalParametersCount1) {
      String $$message;
      
	   switch (additionalParametersCount1) {
      case 1:
      case 7:
         $$message = "1";
         break;
      case 2:
         $$message = "2";
         break;
      case 3:
         $$message = "3";
         break;
      case 4:
         $$message = "4";
         break;
      case 5:
         $$message = "5";
         break;
      default:
         $$message = "0";
      }

      String $$msg = String.format("Argument %s for @NotNull parameter must not be null", $$message);
      throw new IllegalArgumentException($$msg);
   }
}
