package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentRow extends RollbackOptions, CommitRenderer, GraphItem {
  @NotNull
  String getHash();

  @NotNull
  List<String> getParents();

  @NotNull
  String getSubject();

  @Nullable
  FsPath getRef();

  @NotNull
  Sha1Digest getCommitId();

  @NotNull
  Date getDate();

  boolean isChanged();

  void writeContent(@NotNull StyledTextSink blob);

  /**
   * A comment row stands for itself.
   */
  @Override
  @NotNull
  default Object getPayload() {
    return this;
  }

  /**
   * A deleted comment is drawn struck through.
   */
  default boolean isDeleted() {
    return isRollbackSelected();
  }

  /**
   * A highlighted comment is drawn in bold.
   */
  default boolean isHighlighted() {
    return isDiscardSelected();
  }

  /**
   * Whether the current user wrote the comment.
   */
  default boolean isMine() {
    return isStageAllowed();
  }
}
