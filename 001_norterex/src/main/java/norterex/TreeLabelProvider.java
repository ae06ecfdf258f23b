package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the values of a tree whose nodes are {@link ValueNode}s: the image and the styled text of
 * a row, its tooltip and its accessible description.
 */
interface TreeLabelProvider<T> {
  /**
   * The row's image; null shows none.
   */
  @Nullable
  PaintableImage getImage(T node, NodeStateQuery query);

  /**
   * Writes the row's text.
   */
  void renderTooltip(T node, NodeStateQuery query, StyledTextSink buffer);

  void showTooltip(T node, StyledTextSink buffer);

  @NotNull
  String describe(T node);
}
