package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Labels the nodes of a repositories tree.
 */
interface NodeTextRenderer {
  /**
   * Returns the node's image, or null for none.
   */
  @Nullable
  PaintableImage getImage(@NotNull RepoNode node, @NotNull NodeStateQuery state);

  /**
   * @param itemsByKey the tree's nodes by repository, passed live
   */
  void render(@NotNull RepoNode node, @NotNull NodeStateQuery state, @NotNull StyledTextSink sink, @NotNull Map itemsByKey);

  /**
   * Writes the node's tooltip into the target.
   */
  void renderTooltip(@NotNull RepoNode node, @NotNull ValueSink target);

  /**
   * Appends the node's plain text.
   */
  void getText(@NotNull RepoNode node, @NotNull StringBuilder builder);
}
