/*
 * Walks the working tree for StageOperation and records each visited path relative to the root.
 * Requested paths go into addedFiles, symbolic links into symlinks, and every seen path is removed
 * from missing. The walk descends only into directories listed in parentPaths. Errors on other
 * directories are logged and skipped, while remaining errors are rethrown unless they count as
 * ignorable or as missing files, which are reported and passed over.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;

class StageFileVisitor implements FileVisitor {
   final Path root;
   final Set parentPaths;
   final OutputListener reporter;
   /**
    * requested, addedFiles, symlinks and missing are the caller's sets, read or changed in place
    * while the walk runs.
    */
   final Set requested;
   final Set addedFiles;
   final Set symlinks;
   final Set missing;

   StageFileVisitor(StageOperation operation, Path root, Set parentPaths, OutputListener reporter, Set requested, Set addedFiles, Set symlinks, Set missing) {
      this.root = root;
      this.parentPaths = parentPaths;
      this.reporter = reporter;
      this.requested = requested;
      this.addedFiles = addedFiles;
      this.symlinks = symlinks;
      this.missing = missing;
   }

   /**
    * The directory itself is recorded before the descend decision. Requesting a/b/c.txt puts a and
    * a/b in parentPaths, so both are entered, while a sibling a/x is recorded but its contents are
    * skipped.
    */
   public FileVisitResult checkDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
      this.recordPath(dir, attrs);

      FsPath repoName;
      try {
         repoName = PathConverter.relativize(this.root, dir);
      } catch (InvalidPathException e) {
         // Rethrown as IOException so the walk ends with a checked error.
         throw new IOException(e);
      }

      return repoName != null && this.parentPaths.contains(repoName) ? FileVisitResult.CONTINUE : FileVisitResult.SKIP_SUBTREE;
   }

   public FileVisitResult checkFile(Path file, BasicFileAttributes attrs) {
      this.recordPath(file, attrs);
      return FileVisitResult.CONTINUE;
   }

   /**
    * A failing directory outside parentPaths is logged and skipped. Exceptions raised while
    * checking that case are only logged, and the failure then falls through to the general rules:
    * ignorable errors and NoSuchFileException are reported and skipped, and anything else is
    * rethrown.
    */
   public FileVisitResult handleFailure(Path file, IOException e) throws IOException {
      try {
         if (Files.isDirectory(file)) {
            FsPath repoName = PathConverter.relativize(this.root, file);
            if (!this.parentPaths.contains(repoName)) {
               RepoCommand.log.info("Ignoring " + file + " due to error: " + e.getMessage());
               return FileVisitResult.CONTINUE;
            }
         }
      } catch (Exception e1) {
         RepoCommand.log.warn("Failure in visitFileFailed handling: " + e1.getMessage());
      }

      if (!StatusScanner2.shouldIgnoreError(file, e) && !(e instanceof NoSuchFileException)) {
         throw e;
      } else {
         String problemText = e.getMessage();
         if (e instanceof NoSuchFileException) {
            problemText = "no such file";
         } else if (problemText == null) {
            problemText = "unknown problem";
         }

         this.reporter.writeOutput(file + ": " + problemText);
         return FileVisitResult.CONTINUE;
      }
   }

   /**
    * Errors raised after a directory's entries are ignored and the walk continues.
    */
   public FileVisitResult continueAfterError(Path dir, IOException e) {
      return FileVisitResult.CONTINUE;
   }

   private void recordPath(Path file, BasicFileAttributes attrs) {
      FsPath relPath = null;
      InvalidPathException ipe = null;

      try {
         relPath = PathConverter.relativize(this.root, file);
      } catch (InvalidPathException e) {
         ipe = e;
      }

      // A path that cannot be made relative to the root stops the walk with a LocalizedException
      // that describes both paths and any InvalidPathException.
      if (relPath == null) {
         throw new LocalizedException("createRelativeDirectory returns null (2)", "file=" + FileUtils2.describePath(file) + ";rootFile=" + FileUtils2.describePath(this.root) + ";ipe=" + ipe);
      } else {
         if (this.requested.contains(relPath)) {
            this.addedFiles.add(relPath);
         }

         if (attrs.isSymbolicLink()) {
            this.symlinks.add(relPath);
         }

         this.missing.remove(relPath);
      }
   }

   @Override
   public FileVisitResult postVisitDirectory(Object dir, IOException e) {
      return this.continueAfterError((Path)dir, e);
   }

   @Override
   public FileVisitResult visitFileFailed(Object file, IOException e) throws IOException {
      return this.handleFailure((Path)file, e);
   }

   @Override
   public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) {
      return this.checkFile((Path)file, attrs);
   }

   @Override
   public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
      return this.checkDirectory((Path)dir, attrs);
   }
}
