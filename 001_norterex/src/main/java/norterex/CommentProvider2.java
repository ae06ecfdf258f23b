/*
 * Supplies optional styled comment text for a commit node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentProvider2 {
  @Nullable
  StyledTextItem getComment(@NotNull AbstractCommitNode node);

  /**
   * This provider returns no comment for any node.
   */
  public static CommentProvider2 none() {
    return node -> null;
  }
}
