/*
 * Compares a target tree against zero or more parent trees and reports differing paths to a
 * TreeDiffListener as TreeDiffEvents. walk validates and resolves every tree, then runs one
 * multi-column iterator with the parents first and the target last. With no parents every entry is
 * reported as added; otherwise each step records a FileChange per parent, rename detection
 * optionally runs on each parent's file changes, and only then does reportChange fold rename data
 * into the final status and notify the listener. checkCancelled on the listener is called once per
 * iterator step.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDiffWalker {

  private static final Logger2 log = Log.getLogger("norterex.log.treewalker");

  private final FileContent repository;
  private final boolean detectRenames;
  private final boolean reportUnchangedFiles;
  private final RenameDetector renameDetector;

  public TreeDiffWalker(FileContent repository, boolean detectRenames, boolean reportUnchangedFiles) throws GitException {
    this.repository = repository;
    this.detectRenames = detectRenames;
    this.reportUnchangedFiles = reportUnchangedFiles;

    // The detector is created even when detectRenames is false; creating it may throw GitException
    // before any walk.
    this.renameDetector = RenameDetector.createForRepository(repository.getRepository());
  }

  /**
   * 遍历父树到目标树,获得它们的diff列表
   * @param trees 父树对象ID列表
   * @param tree 目标树对象ID
   * @param listener 遍历结果处理对象
   * @return 是否成功遍历
   */
  public boolean walk(@NotNull List trees, @NotNull Sha1Digest tree, @NotNull TreeDiffListener listener)
    throws GitException
  {
    log.debug("Walking " + trees + " to " + tree + " (reportUnchangedFiles=" + reportUnchangedFiles + ")");

    // check the provided trees
    // checkTree函数的参数为tree(从trees中开始遍历)和repostory
    for (Sha1Digest parent : (List<Sha1Digest>) trees) {
      // Parents are checked before the target; a tree that fails stops the walk with false before
      // any event is sent.
      if (!checkTree(parent, repository)) {
        log.warn("Invalid tree '" + parent + "' encountered.");
        return false;
      }
    }
    if (!checkTree(tree, repository)) {
      log.warn("Invalid tree '" + tree + "' encountered.");
      return false;
    }

    PathDecoderImpl decoder = new PathDecoderImpl();

    // setup the tree walker
    List ids = new ArrayList();
    for (Sha1Digest parent : (List<Sha1Digest>) trees) {
      // Parents go in first, in list order, and the target last, so iterator column i matches
      // treeArray[i] and the target sits at lastIndex.
      ids.add(resolveTree(parent, repository));
    }
    ids.add(resolveTree(tree, repository));
    TreeWalk treeWalk = repository.getRepository().newObjectIterator(
        !reportUnchangedFiles, (Sha1Digest[])ids.toArray(x -> new Sha1Digest[x]));
    int lastIndex = treeWalk.getSubtreeCount() - 1; // last tree to walk

    Sha1Digest[] treeArray = (Sha1Digest[])trees.toArray(x -> new Sha1Digest[x]);

    // iterate over all entries in the tree...
    // no parent trees: every entry is reported as added
    if (treeArray.length == 0) {
      while (treeWalk.next()) {
        listener.checkCancelled();

        FsPath path = treeWalk.resolvePath(decoder);
        // With no parents the target is the only column, so mode and id are read from index 0.
        EntryKind kind = EntryKind.of(treeWalk.getMode(0));

        // a 'null' tree denotes an "added" report...
        Sha1Digest id = treeWalk.getObjectId(0);
        // The entry's object id goes in the ancestor slot and the target in the tree slot, with
        // ADDED status and no rename info.
        listener.onEvent(new TreeDiffEvent(null, null, tree, id,
            path, treeWalk.getPathBytes(), kind, FileChangeStatus.ADDED, null));
      }
    }
    else {
      // handling the other situations...
      // for each tree, store the changes...
      // 在树遍历过程中,为了保持遍历的树的顺序,使每个分支上的改变仅和该分支上的改变比较,而不是全局比较.此处构建结构来记录每个分支上的改变
      ArrayList[] entryLists = new ArrayList[treeArray.length];
      for (int index = 0; index < treeArray.length; index++) {
        // One list per parent keeps each parent's changes apart for rename detection and
        // reporting.
        entryLists[index] = new ArrayList();
      }

      // iterate over the trees...
      while (treeWalk.next()) {
        listener.checkCancelled();

        // handle the diff
        for (int index = 0; index < treeArray.length; index++) {
          // Every step compares each parent column with the target column, so a path that differs
          // from two parents yields a FileChange in both lists.
          recordChange(treeWalk, index, lastIndex, reportUnchangedFiles, entryLists[index]);
        }
      }

      // detect renames...
      List renameMaps = null;
      if (detectRenames) {
        renameMaps = new ArrayList(treeArray.length);
        for (int index = 0; index < treeArray.length; index++) {
          // Only changes whose parent and target modes are both file-like are offered to the
          // detector; the resulting maps stay index-aligned with treeArray.
          renameMaps.add(renameDetector.findRenames(filterRegularFiles(entryLists[index]), listener));
        }
      }

      // report results...
      // 开始报告每个分支上的改变列表
      for (int index = 0; index < treeArray.length; index++) {
        for (Iterator i = entryLists[index].iterator(); i.hasNext(); ) {
          FileChange change = (FileChange)i.next();
          // A null map, when detection is off, makes reportChange skip all rename handling.
          RenameMap renameMap = (renameMaps != null) ? (RenameMap)renameMaps.get(index) : null;
          // Reporting runs after the whole walk, parent by parent, so every event for parent 0
          // comes before any event for parent 1.
          reportChange(change, listener, treeArray[index], change.oldTree, tree, change.newTree, renameMap,
              reportUnchangedFiles, decoder);
        }
      }
    }

    return true;
  }

  /**
   * 过滤出普通文件的改变列表
   */
  private static List filterRegularFiles(List entries) {
    // Drops a change when either side is a directory or another non-file mode; MISSING counts as
    // file-like so plain additions and deletions of files still qualify.
    List filtered = new ArrayList();
    for (Iterator i = entries.iterator(); i.hasNext(); ) {
      FileChange change = (FileChange)i.next();
      if (isFileMode(change.rawMode) && isFileMode(change.parentRawMode)) {
        filtered.add(change);
      }
    }
    return filtered;
  }

  /**
   * 判断是否为普通文件
   */
  private static boolean isFileMode(@NotNull GitFileMode mode) {
    return mode == GitFileMode.REGULAR_FILE ||
        mode == GitFileMode.EXECUTABLE_FILE ||
        mode == GitFileMode.MISSING;
  }

  /**
   * 验证tree是否合法
   */
  private static boolean checkTree(@NotNull Sha1Digest tree, @NotNull FileContent content) throws GitException {
    // Validation is only a resolve; it returns true whenever resolving does not throw, and a
    // failure surfaces as the GitException.
    resolveTree(tree, content);
    return true;
  }

  /**
   * 获得解析过的tree
   */
  @NotNull
  private static Sha1Digest resolveTree(Sha1Digest tree, FileContent content) throws GitException
  {
    // Returns the tree id from the read result rather than the argument itself.
    Sha1Digest resolved = content.getRepository().readTree(tree).getTree();
    return resolved;
  }

  private static void recordChange(TreeWalk treeWalk, int index, int lastIndex,
                                   boolean reportUnchangedFiles, List entries)
  {
    // Column index is this parent, lastIndex is the target; both modes and both object ids are
    // kept in the record.
    GitFileMode parentRawMode = treeWalk.getMode(index);
    GitFileMode rawMode = treeWalk.getMode(lastIndex);

    Sha1Digest oldTree = treeWalk.getObjectId(index);
    Sha1Digest newTree = treeWalk.getObjectId(lastIndex);

    // added or deleted ?
    FileChangeStatus statusType = FileChangeStatus.UNCHANGED;
    ChangeAction statusCode = null;
    Sha1Digest id = null;
    // Checks run in order: missing only in the parent is ADDED, missing only in the target is
    // DELETED, then differing entries are CHANGED, then differing modes alone are MODE_CHANGED.
    // For example, a file whose entry is the same on both sides but whose mode goes from
    // REGULAR_FILE to EXECUTABLE_FILE becomes MODE_CHANGED with null action and id.
    if ((parentRawMode == GitFileMode.MISSING) && (rawMode != GitFileMode.MISSING)) {
      statusType = FileChangeStatus.ADDED;
      statusCode = ChangeAction.ADD;
      // The id and action are set only for additions and deletions, taken from whichever side
      // exists.
      id = treeWalk.getObjectId(lastIndex);
    }
    else if ((parentRawMode != GitFileMode.MISSING) && (rawMode == GitFileMode.MISSING)) {
      statusType = FileChangeStatus.DELETED;
      statusCode = ChangeAction.DELETE;
      id = treeWalk.getObjectId(index);
    }
    // > content or status code changed ?
    else if (!treeWalk.isSameEntry(index, lastIndex)) {
      statusType = FileChangeStatus.CHANGED;
    }
    // > mode changed?
    else if (parentRawMode != rawMode) {
      statusType = FileChangeStatus.MODE_CHANGED;
    }

    // report 'unchanged' files only if requested
    if ((statusType == FileChangeStatus.UNCHANGED) && !reportUnchangedFiles) {
      // Unchanged entries are dropped here unless requested, so the later lists only grow with
      // them when reportUnchangedFiles is true.
      return;
    }

    // sometimes mode is MISSING during addition or deletion
    GitFileMode contentMode = treeWalk.getMode(lastIndex);
    // For a deletion the target column is MISSING, so the parent's mode describes the entry
    // instead.
    if (contentMode == GitFileMode.MISSING) {
      contentMode = treeWalk.getMode(index);
    }
    entries.add(new FileChange(
        treeWalk.getPathName(), id, statusCode, treeWalk.getPathBytes(), statusType,
        parentRawMode, oldTree, rawMode, newTree, contentMode));
  }

  private static void reportChange(FileChange change, TreeDiffListener listener, @Nullable Sha1Digest oldTree,
                                   @Nullable Sha1Digest newTree, @NotNull Sha1Digest tree, @Nullable Sha1Digest ancestorTree,
                                   @Nullable RenameMap renameMap, boolean reportUnchanged, PathDecoder decoder)
    throws GitException
  {
    GitFileMode parentRawMode = change.parentRawMode;
    GitFileMode rawMode = change.rawMode;

    FileChangeStatus statusType = change.statusType;

    // The path is decoded here, once per reported change, from the raw bytes kept in the record.
    FsPath path = decoder.decode(change.rawPath, change.rawPath.length);
    RenameInfo renameInfo = null;

    // changed?
    if (statusType != FileChangeStatus.UNCHANGED) {
      if (log.isDebugEnabled()) {
        log.debug("  Path " + path + ": " + statusType);
      }

      // any index based information ?
      RenameInfo renameByOldPath = (renameMap != null) ? renameMap.getByOldPath(path) : null;
      renameInfo = (renameMap != null) ? renameMap.getByKey(path) : null;
      if (renameByOldPath != null) {
        // to 'before version' ...
        log.debug("   rename by old path: " + renameByOldPath);
        // Only true renames affect the source path; a copy leaves the source's own status
        // untouched.
        if (!renameByOldPath.isCopy()) {
          // regular rename
          if (statusType == FileChangeStatus.DELETED) {
            // report deletion in the "before" version ...
            // => skip
            return;
          }
          else {
            // Differing modes at a rename source mean something else now lives there, so it is
            // reported as an addition with no old tree.
            if (parentRawMode != rawMode) {
              // strange change from dir to file and back...
              // => report file addition
              statusType = FileChangeStatus.ADDED;
              oldTree = null;
            }
            else {
              // strange rename without deletion?
              log.warn("Strange renamed detected (path=" + path + ";statusType=" + statusType +
                  ";parentRawMode=" + parentRawMode + ";thisRawMode=" + rawMode +
                  ";renameByOldPath=" + renameByOldPath + ";renameInformation=" + renameInfo + ")");
            }
          }
        }
      }

      // > to 'resulting tree' ...
      if (renameInfo != null) {
        // any renamings or copying?
        log.debug("   rename by new path: " + renameInfo);
        // A copy becomes COPIED; otherwise a similarity of exactly 100 gives RENAMED and anything
        // lower, such as 87, gives RENAMED_CHANGED.
        statusType = renameInfo.isCopy() ? FileChangeStatus.COPIED :
            ((renameInfo.getSimilarity() == 100) ? FileChangeStatus.RENAMED :
                FileChangeStatus.RENAMED_CHANGED);
        // The new-tree slot then carries the rename source's object id from the rename info.
        newTree = renameInfo.getOldId();
      }
    }

    // skip this 'unchanged' report ?
    else if (!reportUnchanged) {
      // Unchanged changes only exist in the lists when reportUnchangedFiles was set, and this flag
      // re-checks the same choice.
      return;
    }

    // report this status...
    EntryKind kind = EntryKind.of(change.contentMode);
    // The entry kind comes from the content mode, so deletions report the kind of what was
    // removed.
    listener.onEvent(new TreeDiffEvent(oldTree, newTree, tree, ancestorTree,
        path, change.rawPath, kind, statusType, renameInfo));
  }
}
