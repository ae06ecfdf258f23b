package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ref item whose constructor always passes null as the superclass's last argument.
 */
public final class LogBranchRow extends BranchRow {
  public LogBranchRow(@NotNull CommitRef3 ref, @NotNull Sha1Digest commit, @Nullable Sha1Digest replacement, boolean isWorkspace, boolean needsPull, @Nullable SignatureType needsPush, @Nullable CommitRef3 ahead, @Nullable Integer behind, @Nullable Integer hasOnlyFirstParent) {
    super(ref, commit, replacement, isWorkspace, needsPull, needsPush, ahead, behind, hasOnlyFirstParent, null);
  }
}
