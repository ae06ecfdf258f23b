package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Item for the HEAD marker of a row: its data is the marker's name, its image the marker as drawn.
 */
final class HeadItem extends GraphRowItem {

  private final String name;
  private final Drawer drawer;

  /**
   * node is not used here; only the name and the drawer are kept.
   */
  HeadItem(GraphLayoutNode node, String name, Drawer drawer) {
    super(name);
    this.name = name;
    this.drawer = drawer;
  }

  @Override
  public Image createImage(@NotNull RefDecoration font, @NotNull Display display) {
    return GraphLayoutNode.renderImage(drawer, false, font, display);
  }

  @Override
  public void handle(@NotNull StyledTextSink sink) {
    sink.getLogger(name);
  }
}
