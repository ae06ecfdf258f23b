/*
 * Records the conflict type of a path's index entry and whether that entry is a gitlink. find
 * builds one from a repository's index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeEntryInfo {
  @NotNull
  private final ConflictType conflictType;
  private final boolean gitlink;

  @Nullable
  public static TreeEntryInfo find(@NotNull FsPath path, @NotNull Repository6 commit) {
    RepoIndex index = commit.getIndex();
    if (index == null) {
      return null;
    }

    TreeFinder statusMap = index.newTreeFinder(false);
    IndexWorktreeStatusEntry entry = statusMap.lookup(path);
    if (entry == null) {
      return null;
    }

    ConflictType conflictType = RepoIndex.conflictTypeOf(entry);
    if (conflictType == null) {
      return null;
    }

    // The gitlink flag is set when the index entry's file mode is GITLINK, Git's mode for
    // submodule entries.
    return new TreeEntryInfo(conflictType, IndexEntryView.typeOf(entry.getIndexEntry()) == GitFileMode.GITLINK);
  }

  private TreeEntryInfo(@NotNull ConflictType conflictType, boolean gitlink) {
    this.conflictType = conflictType;
    this.gitlink = gitlink;
  }

  @NotNull
  public ConflictType getConflictType() {
    return this.conflictType;
  }

  public boolean isGitlink() {
    return this.gitlink;
  }

}
