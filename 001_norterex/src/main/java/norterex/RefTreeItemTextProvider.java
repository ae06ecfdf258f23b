/*
 * Supplies per-node text for the refs tree by delegating to the owning panel's renderer, so it
 * always matches the tooltip text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefTreeItemTextProvider extends ItemTextProvider<RefTreeNode> {
  final RefTreePanel owner;

  RefTreeItemTextProvider(RefTreePanel owner, String emptyMessage, ControlState control) {
    super(emptyMessage, control);
    this.owner = owner;
  }

  @Override
  @NotNull
  protected String getText(@NotNull RefTreeNode node) {
    String text = owner.renderer.getTooltipText(node);
    return text;
  }
}
