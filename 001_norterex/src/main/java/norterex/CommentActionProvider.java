package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentActionProvider extends LabelProvider {
  /**
   * Null means the comment gets no menu item.
   */
  @Nullable
  String getSelectionLabel(@NotNull CommitNode2 comment);

  @Nullable
  Action createMenuItem(@NotNull String title, @NotNull CommitNode2 comment, @NotNull RefNodeInfo commit,
                        @NotNull CommitSelection6 selection);
}
