package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mouse handling for links in the graph rows: shows the hand cursor over a link, opens a link
 * clicked with the primary button through the link actions, and reveals the node that a clicked
 * arrow points to.
 */
class GraphLinkMouseListener implements Listener {
  private final ItemTextRenderer linkProvider;
  private final GraphView view;
  private final LinkSelectionModel selectionModel;
  private final LinkIdResolver linkIdResolver;
  private final CursorRequest cursorRequest;
  private final StateStore actions;
  @Nullable
  private Object pressedLinkId;

  /**
   * control is not used here; the view gives the control the events come from.
   */
  GraphLinkMouseListener(@NotNull ItemTextRenderer linkProvider, @NotNull GraphView view, @NotNull LinkSelectionModel selectionModel,
      @NotNull LinkIdResolver linkIdResolver, @NotNull CursorRequest cursorRequest, @NotNull StateStore actions, @NotNull Control control) {
    this.linkProvider = linkProvider;
    this.view = view;
    this.selectionModel = selectionModel;
    this.linkIdResolver = linkIdResolver;
    this.cursorRequest = cursorRequest;
    this.actions = actions;
  }

  @Override
  public void handleEvent(Event event) {
    if (event.type == SWT.MouseMove) {
      // The cursor follows every move, shown only while the pointer is over a link.
      this.cursorRequest.setActive(resolve(event) != null);
    } else if (event.type == SWT.MouseExit || event.type == SWT.MenuDetect) {
      this.cursorRequest.setActive(false);
      // A release after leaving the control or opening a menu never completes a click.
      this.pressedLinkId = null;
    } else if (event.type == SWT.MouseDown) {
      // Only the primary button starts a click on a link.
      this.pressedLinkId = event.button == 1 ? resolve(event) : null;
    } else if (event.type == SWT.MouseUp) {
      Object linkId = event.button == 1 ? resolve(event) : null;
      Object pressed = this.pressedLinkId;
      // The press is cleared before comparing, so one press gives at most one action.
      this.pressedLinkId = null;
      // The release must hit the same link as the press.
      if (linkId == null || !linkId.equals(pressed)) {
        return;
      }

      if (linkId instanceof String link) {
        // A string id goes to the state store with a null value.
        this.actions.setValue(link, null);
      } else if (linkId instanceof GraphItem node) {
        // With the primary modifier held, the node is added to the selection.
        this.selectionModel.setSelected(node, (event.stateMask & SWT.MOD1) != 0);
      }
    }
  }

  @Nullable
  private Object resolve(Event event) {
    return GraphLinkMenu.resolveLinkId(event.x, event.y, this.linkProvider, this.view, this.selectionModel, this.linkIdResolver);
  }
}
