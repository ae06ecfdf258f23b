/*
 * Gives the right border its line labels: the model's right pane's labels once that pane exists,
 * and the ruler's default labels before that.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RightBorderPane extends BorderPaneBase {
  final DiffGroupOwner owner;

  RightBorderPane(DiffGroupOwner owner, boolean allowGeometryReuse, DiffCounts diffCounts, DiffColorScheme support) {
    super(allowGeometryReuse, diffCounts, support);
    this.owner = owner;
  }

  @Override
  @NotNull
  protected LineLabelProvider getLabelProvider() {
    LineLabelProvider provider = owner.model.rightPane != null ? owner.model.rightPane.getLabelProvider() : LineNumberRuler.defaultLabels;
    return provider;
  }
}
