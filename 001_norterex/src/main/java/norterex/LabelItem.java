package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Item for a label drawn in a row: text requests go to the label, which also decides whether the
 * item is active. It shows no image.
 */
final class LabelItem extends GraphRowItem {

  private final StyledTextItem label;

  /**
   * node is not used here; only the data and the label are kept.
   */
  LabelItem(GraphLayoutNode node, Object data, StyledTextItem label) {
    super(data);
    this.label = label;
  }

  @Override
  public boolean isActive() {
    return label.isEnabled();
  }

  @Override
  public Image createImage(@NotNull RefDecoration font, @NotNull Display display) {
    return null;
  }

  @Override
  public void handle(@NotNull StyledTextSink sink) {
    label.handle(sink);
  }
}
