/*
 * Builds a read-only snapshot of submodule status for a working tree. load asks a TreeFinder for
 * every gitlink entry in the index or working tree. For each one it combines the submodule
 * configuration (initialized, active, ignore mode) with the on-disk directory and the scanner's
 * modification check into a FileStatusInfo. Two maps keyed by the same paths hold the tracked
 * paths and the computed statuses, and findAll switches both the map keys and the child lookup to
 * path copies.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubmoduleStatusSnapshot {
   private static final Logger2 LOG = Log.getLogger("norterex.status");
   private final StatusMap<FsPath> states;
   private final StatusMap<FileStatusInfo> results;
   /**
    * True when built with findAll; getChildren then compares copies of paths, matching the keys
    * that ParentPathResolver produces.
    */
   private final boolean parentMode;

   public static SubmoduleStatusSnapshot load(@NotNull WorkingTreeContext context, @Nullable WorkTreeStatusScanner scanner, @Nullable TreeFinder finder, boolean findAll) throws GitException {
      FilePath tracking = new FilePath(context.getRoot());
      // Both maps stay empty when no scanner is given, which yields a snapshot with no submodules.
      StatusMap<FsPath> states = new StatusMap<>(findAll);
      StatusMap<FileStatusInfo> results = new StatusMap<>(findAll);
      if (scanner != null) {
         Assertions.requireNotNull(finder);
         ParentResolver parent = findAll ? new ParentPathResolver() : ParentResolver.IDENTITY;
         StatusSet initializedSubmodules = new StatusSet(parent);
         StatusSet activeSubmodules = new StatusSet(parent);

         Submodules submodules;
         try {
            // A configuration that fails to load is logged and treated as having none, so any
            // gitlink directory without a repository then reports UNINITIALIZED.
            submodules = Submodules.load(context, null);
         } catch (GitException e) {
            LOG.error(e);
            submodules = Submodules.empty();
         }

         Map<FsPath, String> ignores = new HashMap<>();
         Iterator iterator = submodules.getSubmodules().iterator();

         while(iterator.hasNext()) {
            Submodule submodule = (Submodule)iterator.next();
            ignores.put(submodule.getKey(), submodule.getIgnore());
            // Only initialized submodules are checked for being active, so the active set is
            // always a subset of the initialized set.
            if (submodule.isInitialized()) {
               initializedSubmodules.add(submodule.getKey());
               if (submodule.isActive()) {
                  activeSubmodules.add(submodule.getKey());
               }
            }
         }

         iterator = findSubmodules(finder).iterator();

         while(iterator.hasNext()) {
            PathHolder holder = (PathHolder)iterator.next();
            FsPath path = holder.getPath();
            states.put(path, path);
            // A gitlink absent from the configuration gets a null ignore mode, which buildEntry
            // handles like any value other than all.
            results.put(path, buildEntry(path, scanner, finder, tracking, initializedSubmodules, activeSubmodules, ignores.get(path)));
         }
      }

      return new SubmoduleStatusSnapshot(states, results, findAll);
   }

   private SubmoduleStatusSnapshot(StatusMap<FsPath> tracked, StatusMap<FileStatusInfo> states, boolean findAll) {
      this.states = tracked;
      this.results = states;
      this.parentMode = findAll;
   }

   public Set<FsPath> getTrackedPaths() {
      // Returns a new mutable set, so callers may change it without touching the snapshot.
      return new HashSet<>(this.states.paths());
   }

   public boolean contains(@NotNull FsPath path) {
      return this.results.containsPath(path);
   }

   @Nullable
   public FileStatusInfo get(@NotNull FsPath path) {
      return (FileStatusInfo)this.results.get(path);
   }

   @NotNull
   public Set<FsPath> getChildren(@NotNull FsPath files) {
      if (this.results.isEmpty()) {
         return Collections.emptySet();
      } else {
         // Example: tracked a/b/c and a/d under parent a give the children a/b and a/d; several
         // tracked paths under a/b collapse into one set entry.
         FsPath parent = this.parentMode ? files.copy() : files;
         Set<FsPath> children = new HashSet<>();
         Iterator iterator = this.states.paths().iterator();

         while(iterator.hasNext()) {
            FsPath key = (FsPath)iterator.next();
            FsPath candidate = this.parentMode ? key.copy() : key;
            candidate = candidate.tryResolve(parent);
            // Tracked paths for which tryResolve gives null or a root path contribute nothing.
            if (candidate != null && !candidate.isRoot()) {
               // the first path segment below the parent names the direct child
               String relative = Assertions.requireNotNull((FsPath)this.states.get(key)).getPathString().substring(parent.getPathString().length());
               String topLevel = Assertions.requireNotNull(FsPath.parse(relative).getTopLevel()).getName();
               FsPath subPath = files.appendSegment(topLevel);
               children.add(subPath);
            }
         }

         return children;
      }
   }

   /**
    * The index part comes from the entry found in the parent directory's tree and stays null
    * without one. The working-tree part is decided in order: anything other than a directory is
    * MISSING; a directory with no repository is UNINITIALIZED, INACTIVE or EMPTY depending on
    * configuration; otherwise the scanner's check gives MODIFIED or UNCHANGED.
    */
   @NotNull
   private static FileStatusInfo buildEntry(@NotNull FsPath fsPath, @NotNull WorkTreeStatusScanner scanner, @NotNull TreeFinder tree, @NotNull FilePath location, @NotNull StatusSet initializedSubmodules, StatusSet activeSubmodules, @Nullable String ignore) throws GitException {
      Path file = location.toPath(fsPath);
      FileMetadataSnapshot info = FileMetadataSnapshot.load(file, fsPath);
      IndexTree dir = tree.walkPath(fsPath.requireParent(), new LookupResult());
      StatusFileNode mrd = dir != null ? tree.find(dir, fsPath, new ResultList()) : null;
      // Ignore mode all forces the index status to UNCHANGED and skips the modification check, so
      // such a submodule never reports MODIFIED.
      boolean smIgnore = "all".equals(ignore);
      IndexStatus status = null;
      if (mrd != null) {
         status = smIgnore ? IndexStatus.UNCHANGED : WorkTreeStatusScanner.getEntryStatus(mrd);
      }

      WorkingTreeStatus state = null;
      ContentComparison conflict = null;
      // Any file kind other than a directory counts as MISSING.
      if (info.getType() != FileKind.DIR) {
         state = WorkingTreeStatus.MISSING;
      } else if (GitRepository.findAdminDir(file, GitExecutable.homePath()) == null) {
         // directory exists but holds no repository
         if (!initializedSubmodules.contains(fsPath)) {
            state = WorkingTreeStatus.UNINITIALIZED;
         } else if (!activeSubmodules.contains(fsPath)) {
            state = WorkingTreeStatus.INACTIVE;
         } else {
            state = WorkingTreeStatus.EMPTY;
         }
      } else {
         ContentInfo curContent = null;
         if (mrd != null && !smIgnore) {
            curContent = scanner.getModifications(mrd, new FileInfoAdapter(info), Cancellable.NOT_CANCELLED);
            // The comparison is computed only when a modification was found; otherwise it stays
            // null.
            conflict = curContent != null ? ContentComparison.compare(curContent) : null;
         }

         state = curContent != null ? WorkingTreeStatus.MODIFIED : WorkingTreeStatus.UNCHANGED;
      }

      return new FileStatusInfo(status, state, conflict);
   }

   // collects all paths whose index or working tree entry is a gitlink
   private static List findSubmodules(TreeFinder tree) {
      final List<PathHolder> result = new ArrayList<>();
      tree.forEachEntry(new Consumer<IndexWorktreeStatusEntry>() {
         @Override
         public void accept(IndexWorktreeStatusEntry entry) {
            IndexEntryView indexEntry = entry.getIndexEntry();
            WorktreeEntry worktreeEntry = entry.getWorkingTreeEntry();
            Sha1Digest indexId = IndexEntryView.entryOf(indexEntry);
            Sha1Digest worktreeId = WorktreeEntry.entryOf(worktreeEntry);
            FsPath path = entry.getFileInfo();
            if (indexId == null || IndexEntryView.typeOf(indexEntry) != GitFileMode.GITLINK) {
               if (worktreeId == null || WorktreeEntry.typeOf(worktreeEntry) != GitFileMode.GITLINK) {
                  return;
               }
            }

            result.add(new PathHolder(path));
         }
      });
      return result;
   }
}
