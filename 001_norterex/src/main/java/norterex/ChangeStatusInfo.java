/*
 * Builds an immutable record of one changed file from the entry types the log and working-tree
 * views use, and sorts each into a FileChangeKind plus a display label. fromEntry is the main
 * path. Revision entries first have their reset scope narrowed by resolveMode, then go through
 * classifyStatus for the index or classify for the working tree. Commit-side entries go through
 * classifyChange instead. of builds the same record directly from a commit id and its parents, and
 * pairOf reads back the path and commit that a file should be compared against.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeStatusInfo {
   private final RepoPaths repo;
   private final FsPath ref;
   private final EntryKind refSpec;
   private final FileLocation kind;
   /**
    * Non-null only when the location is WORKSPACE; the constructor asserts this.
    */
   @Nullable
   private final ResetScope mode;
   private final FileChangeKind changeKind;
   private final String path;
   private final ChangeRef source;
   private final CommitHolder target;
   private final FsPath origin;
   /**
    * Set for every working-tree entry and by of; for a blob diff entry it is set only when no
    * commit was known.
    */
   private final boolean renamed;
   private final boolean staged;
   private final boolean conflicted;
   /**
    * For working-tree entries this holds the tree path, or its path key, and display pairs it with
    * the index ids or cache entry; everywhere else both fields hold the same object.
    */
   private final Object payload;
   private final Object display;

   /**
    * Narrows a requested scope to the one that applies to this entry. Index and wt requests pass
    * through, while mixed becomes index when only the index shows a change and wt otherwise; any
    * other scope, or a non-revision entry, is returned unchanged. For example, mixed with a
    * modified index and an unchanged file gives index, and mixed with a modified file gives wt.
    */
   public static ResetScope resolveMode(@NotNull FileItem entry, @NotNull ResetScope mode) {
      if (entry instanceof RevisionFileEntry) {
         RevisionFileEntry commitEntry = (RevisionFileEntry)entry;
         IndexNode indexNode = commitEntry.getMode();
         IndexStatus modeType = indexNode != null ? indexNode.getType() : null;
         WorkTreeFileStatus file = commitEntry.getNameRef();
         return isIndexStatus(mode, modeType, file) ? ResetScope.index : (isWorkTreeStatus(mode, modeType, file) ? ResetScope.wt : mode);
      } else {
         return mode;
      }
   }

   /**
    * Revision entries describe working-tree state and always get location WORKSPACE. Every other
    * entry is cast to BaseCommitNode, so an entry of neither kind fails with a ClassCastException.
    */
   public static ChangeStatusInfo fromEntry(@NotNull FileItem entry, @NotNull ResetScope mode) {
      if (entry instanceof RevisionFileEntry) {
         RevisionFileEntry ent = (RevisionFileEntry)entry;
         Target link = ent.getLink();
         RenameInfo renameInfo = link != null ? link.getTarget() : null;
         IndexNode indexNode = ent.getMode();
         IndexStatus modeType = indexNode != null ? indexNode.getType() : null;
         WorkTreeFileStatus file = ent.getNameRef();
         ResetScope resolvedMode = resolveMode(entry, mode);
         Pair<FileChangeKind, String> arg;
         Object payload;
         FsPath ref;
         // An index-scoped entry is keyed by its path and needs an index node; without one it
         // fails with the noIndexStatus error, which names the entry and both of its statuses.
         if (resolvedMode == ResetScope.index) {
            ref = ent.getPath();
            if (indexNode == null) {
               throw new LocalizedException("noIndexStatus", ent.getKey().getName() + " " + file + " " + ent.getKeyRef());
            }

            arg = classifyStatus(Assertions.requireNotNull(modeType), renameInfo);
            payload = new Pair<>(indexNode.getId(true), indexNode.getId(false));
         } else {
            ref = ent.getFileRef();
            // forIndex follows the requested mode, not the resolved one, so a mixed request also
            // counts index changes when deciding whether the file is unchanged.
            arg = classify(mode == ResetScope.mixed, file, ent.getStatus(), modeType, renameInfo);
            payload = RepositoryRefreshChecks.toCacheEntry(ent);
         }

         FileLocation kind = FileLocation.WORKSPACE;
         FileChangeKind changeKind = arg.first;
         String change = arg.second;
         FsPath path = ent.getPath();
         // Only an added file takes its origin from rename info, which gives null for a plain
         // addition; every other kind uses its own path as origin.
         FsPath origin = changeKind == FileChangeKind.ADDED ? (renameInfo != null ? renameInfo.getOldPath() : null) : path;
         TreeProvider tree = ent.getTarget();

         Object info;
         // A tree whose path is invalid is identified by its path key instead.
         try {
            info = tree.getPath();
         } catch (InvalidFsPathException e) {
            info = TaskContext.getPathKey(tree);
         }

         // Staged means the change exists only in the index: the working-tree file is unchanged
         // while the index entry is changed.
         boolean staged = !WorkTreeFileStatus.isChanged(ent.getNameRef()) && IndexStatus.isChanged(ent.getKeyRef());
         boolean conflicted = modeType == IndexStatus.CONFLICTED;
         return new ChangeStatusInfo(entry.getRepository(), ref, ent.getSourceInfo(), kind, resolvedMode, changeKind, change, null, null, origin, true, staged, conflicted, info, new Pair(info, payload));
      } else {
         FsPath original = entry.getFileRef();
         BaseCommitNode node = (BaseCommitNode)entry;
         Pair<FileChangeKind, String> itemKind = classifyChange(node.getRefs());
         FileChangeKind changeKind = itemKind.first;
         RenameInfo rename = node.getParent();
         // A renamed commit entry is compared against its old path.
         FsPath path = rename != null ? rename.getOldPath() : original;
         FileLocation location;
         ResetScope resetMode;
         CommitHolder target;
         boolean renamed;
         NodePair info;
         ChangeRef source;
         if (entry instanceof BlobDiffEntry) {
            BlobDiffEntry itemEntry = (BlobDiffEntry)entry;
            List<Sha1Digest> paths = itemEntry.getParentIds();
            // The first parent is kept as the fallback comparison target; a commit with no parents
            // leaves it null.
            Sha1Digest commitId = paths.size() > 0 ? paths.getFirst() : null;
            NodePair nodeInfo = ((BaseCommitNode)entry).getInfo();
            location = nodeInfo.getFirst();
            resetMode = null;
            CommitHolder commit = nodeInfo.getSecond();
            if (commit != null) {
               target = commit;
               renamed = false;
            } else {
               // without a known commit, fall back to the first parent
               target = commitId != null ? new CommitHolder(commitId) : null;
               renamed = true;
            }

            info = itemEntry.getInfo();
            // The merged flag of the source is set exactly when no commit was known, the same case
            // that sets renamed.
            source = new ChangeRef(itemEntry.getCommitId(), commit == null);
         } else {
            NodePair nodeInfo = ((CommitDetailsModel)entry).getInfo();
            location = nodeInfo.getFirst();
            // Only a working-tree location gets the index scope, which keeps the constructor's
            // assertion that other locations carry no scope.
            resetMode = location == FileLocation.WORKSPACE ? ResetScope.index : null;
            // Commit details must carry a commit; a null commit fails here.
            target = Assertions.requireNotNull(nodeInfo.getSecond());
            renamed = false;
            source = null;
            info = nodeInfo;
         }

         return new ChangeStatusInfo(entry.getRepository(), original, node.getKind(), location, resetMode, changeKind, itemKind.second, source, target, path, renamed, false, false, info, info);
      }
   }

   /**
    * Builds a record for a file changed in commit id, compared against its first parent. For a
    * commit with no parents, target is null, so pairOf later returns null. The merged flag is
    * always set, and id serves as both payload and display.
    */
   public static ChangeStatusInfo of(@NotNull RepoPaths repo, @NotNull FsPath ref, @Nullable FsPath origin, @NotNull EntryKind refSpec, @NotNull Sha1Digest id, @NotNull List<Sha1Digest> parents, @NotNull FileChangeKind changeKind, @NotNull String path) {
      ChangeRef source = new ChangeRef(id, true);
      CommitHolder target = parents.size() > 0 ? new CommitHolder(parents.getFirst()) : null;
      return new ChangeStatusInfo(repo, ref, refSpec, FileLocation.of(id), null, changeKind, path, source, target, origin, true, false, false, id, id);
   }

   @Nullable
   public static Pair<FsPath, CommitHolder> pairOf(@NotNull ChangeStatusInfo info) {
      CommitHolder changeId = info.target;
      if (changeId == null) {
         return null;
      } else {
         FsPath changePath = info.origin;
         if (changePath == null) {
            changePath = info.ref;
         }

         return new Pair<>(changePath, changeId);
      }
   }

   private ChangeStatusInfo(@NotNull RepoPaths repo, @NotNull FsPath ref, @NotNull EntryKind refSpec, @NotNull FileLocation kind, @Nullable ResetScope mode, @NotNull FileChangeKind changeKind, @NotNull String path, @Nullable ChangeRef source, @Nullable CommitHolder target, @Nullable FsPath origin, boolean renamed, boolean staged, boolean conflicted, @NotNull Object payload, @NotNull Object display) {
      // A reset scope only applies to working-tree entries, so any other location must pass null
      // here.
      Assertions.assertTrue(kind == FileLocation.WORKSPACE || mode == null);
      this.repo = repo;
      this.ref = ref;
      this.refSpec = refSpec;
      this.kind = kind;
      this.mode = mode;
      this.changeKind = changeKind;
      this.path = path;
      this.source = source;
      this.target = target;
      this.origin = origin;
      this.renamed = renamed;
      this.staged = staged;
      this.conflicted = conflicted;
      this.payload = payload;
      this.display = display;
   }

   @Override
   public String toString() {
      // mode may be null and then prints as null.
      return this.ref.getPathString() + " " + this.mode;
   }

   @NotNull
   public RepoPaths getRepo() {
      return this.repo;
   }

   @NotNull
   public FsPath getRef() {
      return this.ref;
   }

   @Nullable
   public ChangeRef getSource() {
      return this.source;
   }

   @NotNull
   public EntryKind getRefSpec() {
      return this.refSpec;
   }

   @NotNull
   public String getPath() {
      return this.path;
   }

   @NotNull
   public FileLocation getKind() {
      return this.kind;
   }

   @Nullable
   public ResetScope getMode() {
      return this.mode;
   }

   @NotNull
   public FileChangeKind getChangeKind() {
      return this.changeKind;
   }

   @Nullable
   public CommitHolder getTarget() {
      return this.target;
   }

   @Nullable
   public FsPath getOrigin() {
      return this.origin;
   }

   public boolean isRenamed() {
      return this.renamed;
   }

   public boolean isStaged() {
      return this.staged;
   }

   public boolean isConflicted() {
      return this.conflicted;
   }

   @NotNull
   public Object getPayload() {
      return this.payload;
   }

   @NotNull
   public Object getDisplay() {
      return this.display;
   }

   /**
    * An index request always counts as index; wt and any scope other than mixed never do.
    */
   private static boolean isIndexStatus(@NotNull ResetScope mode, @Nullable IndexStatus modeType, @Nullable WorkTreeFileStatus file) {
      // Index wins for mixed only when the index shows a change and the file is either absent or
      // unchanged itself.
      return mode == ResetScope.index ? true : (mode == ResetScope.mixed ? IndexStatus.isChanged(modeType) && (file == null || WorkTreeFileStatus.isUnchangedState(file)) : false);
   }

   /**
    * For mixed this is the exact complement of isIndexStatus, so exactly one of the two holds and
    * resolveMode never returns mixed for a revision entry.
    */
   private static boolean isWorkTreeStatus(@NotNull ResetScope mode, @Nullable IndexStatus modeType, @Nullable WorkTreeFileStatus file) {
      return mode == ResetScope.wt ? true : (mode == ResetScope.mixed ? !isIndexStatus(mode, modeType, file) : false);
   }

   /**
    * Exactly one of file and status may be given, as the assertion checks. The branches are tried
    * in order: unchanged first, then an untracked file or nested root as added, then anything not
    * missing as modified, and the rest as deleted. For example, an untracked file with rename info
    * gives (ADDED, "Renamed").
    */
   private static Pair<FileChangeKind, String> classify(boolean forIndex, @Nullable WorkTreeFileStatus file, @Nullable WorkingTreeStatus status, @Nullable IndexStatus modeType, @Nullable RenameInfo rename) {
      Assertions.assertTrue(file != null ^ status != null);
      // The WorkTreeFileStatus.isUnchangedState test is applied here as written, and ASSUMED_MODIFIED is
      // excluded from it.
      boolean unchanged = (file == null || WorkTreeFileStatus.isUnchangedState(file) && file != WorkTreeFileStatus.ASSUMED_MODIFIED) && (status == null || WorkingTreeStatus.isNonDisplayed(status, true)) && (!forIndex || modeType == null || modeType == IndexStatus.UNCHANGED);
      FileChangeKind changeKind;
      if (unchanged) {
         changeKind = FileChangeKind.UNCHANGED;
      } else if (file == WorkTreeFileStatus.UNTRACKED || status == WorkingTreeStatus.NESTED_ROOT) {
         changeKind = FileChangeKind.ADDED;
         if (rename != null) {
            return new Pair(changeKind, "Renamed");
         }
      } else if (file != WorkTreeFileStatus.MISSING && status != WorkingTreeStatus.MISSING) {
         changeKind = FileChangeKind.MODIFIED;
      } else {
         changeKind = FileChangeKind.DELETED;
      }

      // The label comes from the tree status when it is given, otherwise from the file status;
      // only added entries with rename info get the fixed Renamed label.
      return new Pair(changeKind, status != null ? status.getLabel() : Assertions.requireNotNull(file).getLabel());
   }

   /**
    * Maps an index status to a change kind and labels it with the status itself, unless an added
    * entry has rename info. A conflict counts as modified and an intent-to-add as added. Any
    * status outside the handled set raises BugException.
    */
   private static Pair<FileChangeKind, String> classifyStatus(IndexStatus status, @Nullable RenameInfo rename) {
      FileChangeKind changeKind;
      if (status == IndexStatus.ADDED) {
         changeKind = FileChangeKind.ADDED;
         if (rename != null) {
            return new Pair(changeKind, "Renamed");
         }
      } else if (status == IndexStatus.CONFLICTED) {
         changeKind = FileChangeKind.MODIFIED;
      } else if (status == IndexStatus.INTENT_TO_ADD) {
         changeKind = FileChangeKind.ADDED;
      } else if (status == IndexStatus.MODIFIED) {
         changeKind = FileChangeKind.MODIFIED;
      } else if (status == IndexStatus.REMOVED) {
         changeKind = FileChangeKind.DELETED;
      } else {
         if (status != IndexStatus.UNCHANGED) {
            throw new BugException();
         }

         changeKind = FileChangeKind.UNCHANGED;
      }

      return new Pair(changeKind, status.getLabel());
   }

   /**
    * Maps a commit-diff status to a kind and a fixed label. Copies count as added, and both rename
    * forms count as modified with the label Renamed. Any status not listed here, null included,
    * falls through to Modified.
    */
   private static Pair<FileChangeKind, String> classifyChange(FileChangeStatus status) {
      FileChangeKind changeKind;
      String label;
      if (status == FileChangeStatus.ADDED) {
         changeKind = FileChangeKind.ADDED;
         label = "Added";
      } else if (status == FileChangeStatus.COPIED) {
         changeKind = FileChangeKind.ADDED;
         label = "Copied";
      } else if (status == FileChangeStatus.DELETED) {
         changeKind = FileChangeKind.DELETED;
         label = "Deleted";
      } else if (status == FileChangeStatus.RENAMED) {
         changeKind = FileChangeKind.MODIFIED;
         label = "Renamed";
      } else if (status == FileChangeStatus.RENAMED_CHANGED) {
         changeKind = FileChangeKind.MODIFIED;
         label = "Renamed";
      } else if (status == FileChangeStatus.UNCHANGED) {
         changeKind = FileChangeKind.UNCHANGED;
         label = "Unchanged";
      } else {
         changeKind = FileChangeKind.MODIFIED;
         label = "Modified";
      }

      return new Pair(changeKind, label);
   }
}
