/*
 * Stages working-tree changes by running git add and git rm through the PathspecCommand base
 * class. stageFiles walks the tree with StageFileVisitor to split the requested paths into
 * existing and missing, then rechecks the missing ones directly on disk. When overwrite is set, it
 * sorts the paths still missing into plain deletions or paths under a symbolic link. It then runs
 * up to three commands, an add, an rm and an rm --cached, each with an equal share of the progress
 * range.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class StageOperation extends PathspecCommand {
   @NotNull
   private final Repository6 repository;

   public StageOperation(@NotNull RepoPaths context, @NotNull GitCommandRunner workingTree, @NotNull Repository6 repository, @NotNull TempPathProvider tempPathProvider) {
      super(context, workingTree, tempPathProvider);
      this.repository = repository;
   }

   /**
    * force stages new, changed and removed files with --all; otherwise --update touches only
    * tracked paths; either way the pathspec is the whole tree.
    */
   public void addFiles(boolean force, @NotNull OutputListener reporter) throws GitException {
      CommandLine args = new CommandLine("add");
      if (force) {
         args.add("--all");
      } else {
         args.add("--update");
      }

      args.add("--");
      args.add(".");
      this.run(args, reporter);
   }

   public void stageFiles(List files, boolean deletedOnly, boolean overwrite, @NotNull OutputListener reporter, final ProgressSink progress) throws GitException {
      RepoPaths context = this.isCached();
      Set parentPaths = new HashSet();

      // collect all parent directories of the given files
      Iterator fileIterator = files.iterator();
      while(fileIterator.hasNext()) {
         // The inner loop stops at the first parent already present, since its ancestors were
         // added with it. For a/b/x followed by a/b/y, the second file stops at a/b at once.
         for (FsPath parent = ((FsPath)fileIterator.next()).getParent(); parent != null && parentPaths.add(parent); parent = parent.getParent()) {
         }
      }

      Path repoDirFile;
      try {
         // The real, normalised root keeps the visitor's relative paths consistent with paths
         // resolved from it later.
         repoDirFile = PathUtils.toRealPathNormalized(context.getRootPath());
      } catch (IOException e1) {
         throw new GitException(e1);
      }

      log.info("Files to process: " + CollectionUtils.sortedCopy((Collection)files, (Comparator)FsPathComparator.hierarchy));
      // requestedFiles and missingFiles both start as the full request; the walk fills
      // existingFiles and removes every path it sees from missingFiles.
      final HashSet requestedFiles = new HashSet(files);
      final Set missingFiles = new HashSet(files);
      final HashSet symlinks = new HashSet();
      final Set existingFiles = new HashSet();

      try {
         Files.walkFileTree(repoDirFile, new StageFileVisitor(this, repoDirFile, parentPaths, reporter, requestedFiles, existingFiles, symlinks, missingFiles));
      } catch (IOException e1) {
         throw new GitException(e1);
      }

      GitRepository repo = this.repository.getHandle();
      boolean ic = Repository6.getConfigBoolean(repo, "core", "ignorecase", false);
      if (missingFiles.size() > 0) {
         // Iterates over a copy because entries are removed from missingFiles inside the loop. A
         // path the walk did not record but that exists on disk leaves missingFiles. It joins
         // existingFiles only when core.ignorecase is true; otherwise it is neither added nor
         // removed.
         Iterator missingIterator = (new ArrayList(missingFiles)).iterator();

         while(missingIterator.hasNext()) {
            FsPath f = (FsPath)missingIterator.next();

            try {
               if (PathUtils.existsOrThrow(PathUtils.resolveChild(repoDirFile, f.toRelativeString()))) {
                  if (ic) {
                     existingFiles.add(f);
                  }

                  missingFiles.remove(f);
               }
            } catch (IOException e1) {
               throw new GitException(e1);
            }
         }
      }

      if (existingFiles.size() > 0) {
         log.info("Files to add: " + CollectionUtils.sortedCopy(existingFiles, FsPathComparator.hierarchy));
      }

      if (missingFiles.size() > 0) {
         log.info("Missing files: " + CollectionUtils.sortedCopy(missingFiles, FsPathComparator.hierarchy));
      }

      Set deletedSymlinks = new HashSet();
      Set deletions = new HashSet();
      if (overwrite) {
         Iterator missingIterator = missingFiles.iterator();

         // The outer loop body runs once: it drains the iterator, logs the results and breaks.
         while(true) {
            while(missingIterator.hasNext()) {
               FsPath missingFile = (FsPath)missingIterator.next();

               try {
                  // A path that is still absent, or that exists on disk only under different
                  // letter case while core.ignorecase is false, is classified for removal. A
                  // missing path that now resolves with the same case throws.
                  if (!PathUtils.existsOrThrow(repoDirFile.resolve(missingFile.toRelativeString())) || !ic && !Objects.equals(missingFile, resolveActualCase(repoDirFile, missingFile))) {
                     classifyPath(missingFile, symlinks, existingFiles, deletions, deletedSymlinks);
                     continue;
                  }

                  throw new GitException("Missing file '" + missingFile.getPathString() + "' is present again.", "You have invoked a Stage on at least one missing file, which is now present again in the working tree. Usually, this indicates concurrent file system changes while the Stage operation was in progress. If this is not the case and you can reliably reproduce this problem, please let us know.");
               } catch (IOException e1) {
                  throw new GitException(e1);
               }
            }

            if (deletions.size() > 0) {
               log.info("Files to remove: " + CollectionUtils.sortedCopy(deletions, FsPathComparator.hierarchy));
            }

            if (deletedSymlinks.size() > 0) {
               log.info("Symlinks to remove: " + CollectionUtils.sortedCopy(deletedSymlinks, FsPathComparator.hierarchy));
            }
            break;
         }
      }

      // Counts the commands that will run so each gets an equal slice. With files to add and to
      // remove, totalParts is 2: add gets slice 0 and rm gets slice 1.
      int totalParts = 0;
      if (existingFiles.size() > 0) {
         ++totalParts;
      }

      if (deletions.size() > 0) {
         ++totalParts;
      }

      if (deletedSymlinks.size() > 0) {
         ++totalParts;
      }

      int partsDone = 0;
      if (existingFiles.size() > 0) {
         CommandLine addFilesArgs = new CommandLine("add");
         // deletedOnly selects --force; otherwise --update, which stages only paths git already
         // tracks.
         if (deletedOnly) {
            addFilesArgs.add("--force");
         } else {
            addFilesArgs.add("--update");
         }

         this.runWithPathspec(addFilesArgs, CollectionUtils.sortedCopy(existingFiles, FsPathComparator.hierarchy), reporter, SubProgress.subRangeStarted(progress, partsDone++, totalParts));
      }

      if (deletions.size() > 0) {
         this.runWithPathspec(new CommandLine("rm"), CollectionUtils.sortedCopy(deletions, FsPathComparator.hierarchy), reporter, SubProgress.subRangeStarted(progress, partsDone++, totalParts));
      }

      if (deletedSymlinks.size() > 0) {
         // Paths under a symbolic link are removed from the index only, and the working tree is
         // left untouched.
         this.runWithPathspec(CommandLine.create("rm", new String[]{"--cached"}), CollectionUtils.sortedCopy(deletedSymlinks, FsPathComparator.hierarchy), reporter, SubProgress.subRangeStarted(progress, partsDone, totalParts));
      }

   }

   /**
    * Walks from the path up through its ancestors. If any recorded symlink on that chain is also
    * in existingFiles, the path is dropped entirely; otherwise it goes to deletedSymlinks when any
    * ancestor or the path itself is a symlink, else to deletions. For example, link/x under a
    * symlink "link" that was not requested goes to deletedSymlinks.
    */
   private static void classifyPath(FsPath path, Set symlinks, Set existingFiles, Set deletions, Set deletedSymlinks) {
      boolean inSymlink = false;
      FsPath current = path;

      while(current != null) {
         if (symlinks.contains(current)) {
            inSymlink = true;
            if (existingFiles.contains(current)) {
               return;
            }
         }

         current = current.getParent();
      }

      if (inSymlink) {
         deletedSymlinks.add(path);
      } else {
         deletions.add(path);
      }

   }

   /**
    * Returns the repo path as it is spelled on disk. When the canonical path cannot be made
    * relative to the root, it logs a warning and returns the input, so the case comparison in
    * stageFiles sees equal paths.
    */
   private static FsPath resolveActualCase(@NotNull Path rootFile, @NotNull FsPath repoPath) {
      Path resolvedPath = FileUtils2.canonicalPathWithin(rootFile.resolve(repoPath.toRelativeString()), rootFile);
      FsPath canonicalRepoPath = PathConverter.relativize(rootFile, resolvedPath);
      if (canonicalRepoPath != null) {
         return canonicalRepoPath;
      } else {
         log.warn("Could not scan path with correct case: " + repoPath + ", root=" + rootFile);
         return repoPath;
      }
   }
}
