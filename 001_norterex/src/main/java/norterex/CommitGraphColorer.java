/*
 * Colors commit dots by their reset state while a ref selector is active, and otherwise uses the
 * inherited node colors.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class CommitGraphColorer extends DelegatingRefColors {
  private final SelectionSource selection;
  private final GraphColors colors;

  public CommitGraphColorer(@NotNull SelectionSource selection, @NotNull CommitSelectionListener activity, @NotNull ThemeColorProvider colorProvider) {
    super(activity);
    this.selection = selection;
    this.colors = new GraphColors(colorProvider);
  }

  @Override
  @NotNull
  public Color getNodeColor(@NotNull GraphLayoutNode node, boolean selected, boolean filtered) {
    ResetEntry resetEntry = ((CommitNode)node.getValue()).getLabelSource();
    RefSelector refSelector = this.selection.getRefSelector();
    // The selector, the label source and the enabled state are all needed; if any is missing, the
    // node gets the inherited color.
    if (refSelector != null && resetEntry != null && this.selection.getState().isEnabled()) {
      boolean headIsModified = resetEntry.getKind() != ResetMode.NONE;
      // A modified entry is checked first, so it shows as modified even when the selector's index
      // is still null.
      if (headIsModified) {
        Color color = this.colors.getIndexModifiedColor();
        return color;
      } else if (refSelector.getIndex() == null) {
        Color color = this.colors.getIndexNotEvaluatedColor();
        return color;
      } else {
        Color color = this.colors.getIndexUnmodifiedColor();
        return color;
      }
    } else {
      Color color = super.getNodeColor(node, selected, filtered);
      return color;
    }
  }
}
