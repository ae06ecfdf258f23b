/*
 * Computes the file changes of one commit against another, of the workspace against a commit, or
 * of one commit against its first parent, and wraps them as list entries. load chooses the order
 * of the pair and the renamesDetected flag with treesDiffer, collects status entries through
 * collectDiff into a DiffCollector, then builds BlobDiffEntry items for the single-commit case and
 * CommitDetailsModel items otherwise. Cancellation is checked through the shared Flag and surfaces
 * as CancelledException4. Two shared boolean properties decide whether renames are detected and
 * whether unchanged files are kept.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChangesLoader {

  private static final BooleanProperty detectRenamesProp = new RenameDetectionProp();
  private static final BooleanProperty includeUnchangedProp = new UnchangedFilesProp();
  private static final Logger2 log = Log.getLogger("log.files.updater");

  private final List entries;

  private final Sha1Digest commitId;
  private final Sha1Digest parentId;

  private final boolean renamesDetected;

  @Nullable
  private final Commit2 pendingRenames;

  @Nullable
  public static FileChangesLoader load(@NotNull FileLocation target, @Nullable CommitHolder source, boolean detectCopies,
                                       @NotNull RepoPaths paths, @NotNull Repository6 repository, @NotNull Flag monitor) throws CancelledException4, GitException {
    // A workspace target needs a commit to compare against; only a commit target may come with a
    // null source, which means its first parent.
    Assertions.assertTrue(target != FileLocation.WORKSPACE || source != null);
    repository.checkValid();

    FileLocation finalTarget;
    CommitHolder parentId;
    boolean renamesDetected;
    CommitHolder finalSource;
    Commit2 pendingRenames;
    // With two commits, the first order for which treesDiffer holds wins: if (target, source)
    // holds they are kept, if only (source, target) holds they are swapped; if neither holds, the
    // order is kept, renamesDetected is false and findRenameSource may supply one commit.
    if (source != null) {
      if (target instanceof CommitHolder) {
        if (treesDiffer(target, source, repository, monitor)) {
          finalSource = source;
          parentId = source;
          finalTarget = target;
          renamesDetected = true;
          pendingRenames = null;
        } else if (treesDiffer(source, (CommitHolder) target, repository, monitor)) {
          finalSource = (CommitHolder) target;
          parentId = finalSource;
          finalTarget = source;
          renamesDetected = true;
          pendingRenames = null;
        } else {
          finalSource = source;
          parentId = source;
          finalTarget = target;
          renamesDetected = false;
          pendingRenames = findRenameSource(finalTarget, finalSource, repository, monitor);
        }
      } else {
        // For a non-commit target the order is fixed and the flag comes straight from treesDiffer.
        finalTarget = target;
        finalSource = source;
        parentId = finalSource;
        renamesDetected = treesDiffer(target, source, repository, monitor);
        pendingRenames = null;
      }
    } else {
      // With no source, the target is cast to CommitHolder and compared with its first parent, or
      // with nothing for a root commit; parentId stays null, and that null selects the
      // BlobDiffEntry branch below.
      finalTarget = target;
      parentId = null;
      List parents = repository.getCommit(((CommitHolder) finalTarget).getCommitId()).getParents();
      finalSource = parents.size() > 0 ? new CommitHolder((Sha1Digest) parents.getFirst()) : null;
      renamesDetected = true;
      pendingRenames = null;
    }

    HashSet seenPaths = new HashSet();
    List results = new ArrayList();
    // A false result from the commit walk ends the load with null rather than a partial list.
    if (!collectDiff(finalSource, finalTarget, detectCopies, repository, new DiffCollector(seenPaths, finalTarget, parentId, results, monitor))) {
      return null;
    }

    List entries = new ArrayList();
    Sha1Digest commitId;
    Sha1Digest parentId2;
    // Only the no-source case reaches this branch, because every other path sets parentId to a
    // non-null commit.
    if (finalTarget instanceof CommitHolder && parentId == null) {
      commitId = ((CommitHolder) finalTarget).getCommitId();
      List parents = repository.getCommit(commitId).getParents();
      Sha1Digest grandParentId = parents.size() > 0 ? (Sha1Digest) parents.getFirst() : null;
      // getParentId therefore reports the shown commit itself here.
      parentId2 = commitId;
      for (StatusEntry4 d : (List<StatusEntry4>) results) {
        FsPath path = d.getRef();
        NodePair nodes = new NodePair(finalTarget, null);
        // The source commit of the walk; a root commit, walked with no parents, has none.
        Sha1Digest oldBlobId = d.getOldBlobId();
        Sha1Digest workId = d.getWorktreeBlobId();
        // The worktree blob id takes precedence over the new blob id; if both are null,
        // requireNotNull fails and its message includes the entry's text.
        Sha1Digest newBlobId = Assertions.requireNotNull(workId != null ? workId : d.getNewBlobId(), () ->
            "blobId", () -> d.toString());
        entries.add(new BlobDiffEntry(paths, path, d.getSection(), oldBlobId, newBlobId, parents, d.getObjectId(), grandParentId, nodes, d.getExtra()));
      }
    } else {
      for (StatusEntry4 d : (List<StatusEntry4>) results) {
        FsPath path = d.getRef();
        NodePair nodes = new NodePair(finalTarget, Assertions.requireNotNull(parentId));
        entries.add(new CommitDetailsModel(paths, path, d.getSection(), d.getObjectId(), nodes, d.getExtra()));
      }
      // In this branch getCommitId reports the repository's working tree id and getParentId null,
      // whichever two points were compared.
      commitId = repository.getWorkingTreeId();
      parentId2 = null;
    }

    return new FileChangesLoader(entries, commitId, parentId2, renamesDetected, pendingRenames);
  }

  private FileChangesLoader(List entries, Sha1Digest commitId, @Nullable Sha1Digest parentId, boolean renamesDetected, @Nullable Commit2 pendingRenames) {
    this.entries = entries;
    this.commitId = commitId;
    this.parentId = parentId;
    this.renamesDetected = renamesDetected;
    this.pendingRenames = pendingRenames;
  }

  public List getEntries() {return entries;}

  public Sha1Digest getCommitId() {return commitId;}

  @Nullable
  public Sha1Digest getParentId() {return parentId;}

  public boolean isRenamesDetected() {return renamesDetected;}

  @Nullable
  public Commit2 getPendingRenames() {return pendingRenames;}

  /**
   * A non-commit target is resolved to HEAD, and with no HEAD commit the answer is false;
   * otherwise the result is RenamePathWalker.isRenamed for the (target, source) pair, which load
   * calls in both orders.
   */
  private static boolean treesDiffer(@NotNull FileLocation target, @NotNull CommitHolder source, @NotNull Repository6 repository, @NotNull Flag monitor) throws GitException {
    Sha1Digest v;
    if (target instanceof CommitHolder) {
      v = ((CommitHolder) target).getCommitId();
    } else {
      v = repository.getHeadCommit();
    }

    if (v == null) {
      return false;
    }

    return RenamePathWalker.isRenamed(new DigestLabel(v), new DigestLabel(source.getCommitId()), repository, monitor);
  }

  /**
   * Feeds every status entry of the pair to listener and returns whether the walk completed; the
   * workspace branch returns true once it has reported all entries.
   */
  private static boolean collectDiff(@Nullable CommitHolder source, @NotNull FileLocation target, boolean detectCopies, @NotNull Repository6 repository, @NotNull StatusListener listener) throws CancelledException4, GitException {
    // Both properties are read on each call, so a changed setting applies to the next load.
    boolean includeUnchanged = FileChangesLoader.includeUnchangedProp.getValueSynchronized();
    boolean detectRenames = FileChangesLoader.detectRenamesProp.getValueSynchronized();
    if (target == FileLocation.WORKSPACE) {
      if (source == null) {
        throw new GitException("Can't compare Index against no-commit");
      }

      Sha1Digest v = source.getCommitId();
      RepoIndex index = RepoIndex.createAt(repository.getHandle(), v, listener, null);
      List statuses = new ArrayList();
      // Entries with conflict stages and no fully merged stage are logged and skipped, and
      // unchanged entries are dropped unless includeUnchanged is set.
      index.forEachEntry((Consumer<IndexWorktreeStatusEntry>) (entry -> {
        ParentSlots slots = IndexEntryView.parentOf(entry.getIndexEntry());
        if (slots != null && !slots.has(ConflictStage.FULLY_MERGED)) {
          log.debug("  Skipping DirCacheEntry " + entry.getFileInfo() + " with stages " + slots);
          return;
        }

        if (entry.getStatus() == ChangeStatus.unchanged && !includeUnchanged) {
          return;
        }

        statuses.add(entry);
      }));

      RenameMap renames;
      // Rename candidates come only from file entries: removed ones become DELETE and added ones
      // ADD, while modified, unchanged and submodule entries are left out.
      if (detectRenames) {
        RenameDetector detector = RenameDetector.createForRepository(repository.getHandle());
        List changes = new ArrayList();
        for (IndexWorktreeStatusEntry p : (List<IndexWorktreeStatusEntry>) statuses) {
          IndexEntryView s = p.getIndexEntry();
          WorktreeEntry t = p.getWorkingTreeEntry();
          if (p.getType() != ItemKind.file) {
            continue;
          }

          ChangeStatus r = p.getStatus();
          if (r == ChangeStatus.removed) {
            changes.add(new ChangedPath(p.getFileInfo().getPathString(), WorktreeEntry.entryOf(t), ChangeAction.DELETE));
          } else {
            if (r != ChangeStatus.added) {
              continue;
            }

            changes.add(new ChangedPath(p.getFileInfo().getPathString(), IndexEntryView.entryOf(s), ChangeAction.ADD));
          }
        }

        renames = detector.findRenames(changes, listener);
      } else {
        renames = null;
      }

      for (IndexWorktreeStatusEntry p : (List<IndexWorktreeStatusEntry>) statuses) {
        FsPath path = p.getFileInfo();
        EntryKind kind = p.getType() == ItemKind.submodule ? EntryKind.SUBMODULE : EntryKind.FILE;
        FileChangeStatus changeType = changeTypeOf(p);
        Sha1Digest v1 = WorktreeEntry.entryOf(p.getWorkingTreeEntry());
        GitFileMode p1 = WorktreeEntry.typeOf(p.getWorkingTreeEntry());
        GitFileMode p2 = IndexEntryView.typeOf(p.getIndexEntry());
        // Missing modes default to REGULAR_FILE, the source commit id v is passed with each
        // worktree blob id, and renames is null when detection is off.
        CommitDiffWalker.reportChange(path, changeType, kind, v, v1, null, null, p1 != null ? p1 : GitFileMode.REGULAR_FILE, p2 != null ? p2 : GitFileMode.REGULAR_FILE, renames, includeUnchanged, listener);
      }
    } else {
      try {
        CommitDiffWalker walker = new CommitDiffWalker(repository, detectRenames, detectCopies, includeUnchanged);
        // A null source walks from an empty start list, and a Cancellation from the walker is
        // rethrown as CancelledException4.
        return walker.walkAll(source != null ? Collections.singletonList(source.getCommitId()) : List.of(), ((CommitHolder) target).getCommitId(), listener);
      } catch (Cancellation cancellation) {
        throw new CancelledException4(cancellation);
      }
    }

    return true;
  }

  /**
   * A modified entry becomes MODE_CHANGED only when the index and worktree ids are equal and their
   * modes differ, for example when the same blob is made executable; different ids give CHANGED.
   * intentToAdd counts as UNCHANGED, and any other status throws BugException.
   */
  @NotNull
  private static FileChangeStatus changeTypeOf(@NotNull IndexWorktreeStatusEntry p) {
    ChangeStatus r = p.getStatus();
    if (r == ChangeStatus.unchanged) {
      return FileChangeStatus.UNCHANGED;
    } else if (r == ChangeStatus.added) {
      return FileChangeStatus.ADDED;
    } else if (r == ChangeStatus.removed) {
      return FileChangeStatus.DELETED;
    } else if (r == ChangeStatus.modified) {
      IndexEntryView s = p.getIndexEntry();
      WorktreeEntry t = p.getWorkingTreeEntry();
      return Objects.equals(IndexEntryView.entryOf(s), WorktreeEntry.entryOf(t)) && IndexEntryView.typeOf(s) != WorktreeEntry.typeOf(t) ? FileChangeStatus.MODE_CHANGED : FileChangeStatus.CHANGED;
    } else if (r == ChangeStatus.intentToAdd) {
      return FileChangeStatus.UNCHANGED;
    } else {
      throw new BugException();
    }
  }

  /**
   * Resolves the target the same way as treesDiffer, and returns that commit only when listRenames
   * yields exactly one id; it returns null for no ids, for several, or when there is no HEAD.
   */
  @Nullable
  private static Commit2 findRenameSource(@NotNull FileLocation target, @NotNull CommitHolder source, @NotNull Repository6 repository, @NotNull Flag monitor) throws GitException {
    Sha1Digest v;
    if (target instanceof CommitHolder) {
      v = ((CommitHolder) target).getCommitId();
    } else {
      v = repository.getHeadCommit();
    }

    if (v == null) {
      return null;
    }

    List list = RenamePathWalker.listRenames(v, source.getCommitId(), repository.getHandle(), monitor);
    return list.size() == 1 ? repository.getCommit((Sha1Digest) list.getFirst()) : null;
  }
}
