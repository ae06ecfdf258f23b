/*
 * Extends LabelProvider with per-comment hooks; a null selection label makes CommentMenuHelper
 * skip a comment, and a null action adds no item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentActionProvider extends LabelProvider {
  @Nullable
  String getSelectionLabel(@NotNull CommentRow comment);

  @Nullable
  Action createMenuItem(@NotNull String title, @NotNull CommentRow comment, @NotNull RefNodeInfo commit,
                        @NotNull LogWindowSelection selection);
}
