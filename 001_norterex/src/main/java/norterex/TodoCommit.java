package norterex;

import org.jetbrains.annotations.NotNull;

public final class TodoCommit {

  public final @NotNull Sha1Digest commit;
  public final @NotNull Commit2 commitInfo;

  /** Pick or fixup */
  public final boolean pick;

  TodoCommit(@NotNull Sha1Digest commit, @NotNull Commit2 commitInfo, boolean pick) {
    this.commit = commit;
    this.commitInfo = commitInfo;
    this.pick = pick;
  }
}
