package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchesCommitEntry extends CommitInfoBase {
  private final Sha1Digest commit;

  public BranchesCommitEntry(@NotNull Sha1Digest commit, @NotNull Commit2 info) {
    super(info);
    this.commit = commit;
  }

  @Override
  public String getKey() {
    return "commit\u0000" + this.commit.toHexString();
  }

  @Override
  public boolean isFlagged() {
    return false;
  }

  @Override
  public String toString() {
    return this.commit.toString();
  }

  @Override
  public synchronized void render(@NotNull RendererRegistry rendererRegistry, @NotNull StyledTextSink sink, @NotNull DateFormatFactory formatFactory) {

    sink.getLogger(ObjectIds.abbreviate(this.commit));
  }

  @Override
  @Nullable
  public synchronized String getLabel() {
    StringBuilder out = new StringBuilder();
    out.append(this.commit.toHexString());
    return out.toString();
  }

  @NotNull
  public Sha1Digest getCommit2() {
    return this.commit;
  }
}
