package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Icon, title and details of the nodes of a repository's file tree, looked up against the
 * repositories registry.
 */
public abstract class LabelRenderer {
  protected final Registry registry;
  @Nullable
  private CompositeGraphLayer badges;

  protected LabelRenderer(@NotNull Registry registry) {
    this.registry = registry;
  }

  @Nullable
  public abstract PaintableImage resolveIcon(StatusHolder statusable, RepositoryListEntry repository2, @NotNull IconContext iconMode, NodeStateQuery nodeStateQuery);

  /**
   * Appends to the node's title; returns false when this renderer does not handle the node.
   */
  public abstract boolean appendNodeTitle(StatusHolder statusable, NodeStateQuery nodeStateQuery, RepositoryListEntry repository2, StyledTextSink sink);

  public abstract void appendNodeDetails(StatusHolder statusable, RepositoryListEntry repository2, ValueSink valueSink);

  /**
   * Shows the slot with the first graph layer for outgoing and the second for incoming commits, or
   * hides it when there are neither. Must run on the SWT thread.
   */
  protected final void setBadges(boolean up, boolean down, @NotNull BadgeSlot slot) {
    if (badges == null) {
      badges = new CompositeGraphLayer(Display.getCurrent());
    }
    badges.hideAll();
    badges.setFirstVisible(up);
    badges.setSecondVisible(down);
    slot.setImage(badges);
    slot.setVisible(up || down);
  }
}
