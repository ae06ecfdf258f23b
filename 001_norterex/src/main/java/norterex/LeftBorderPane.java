/*
 * Gives the left border its line labels: the model's left pane's labels once that pane exists, and
 * the ruler's default labels before that.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LeftBorderPane extends BorderPaneBase {
  final DiffGroupOwner owner;

  LeftBorderPane(DiffGroupOwner owner, boolean allowGeometryReuse, DiffCounts diffCounts, DiffColorScheme support) {
    super(allowGeometryReuse, diffCounts, support);
    this.owner = owner;
  }

  @Override
  @NotNull
  protected LineLabelProvider getLabelProvider() {
    LineLabelProvider provider = owner.model.leftPane != null ? owner.model.leftPane.getLabelProvider() : LineNumberRuler.defaultLabels;
    return provider;
  }
}
