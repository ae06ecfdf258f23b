package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context menu of an editable change table: checking all, none or the selected changes, and
 * showing the changes of a file if the model offers that. The check actions also work by their
 * key strokes on the table.
 */
final class ContextMenuContributor implements MenuFiller {
  private final Action selectAll;
  private final Action deselectAll;
  private final Action toggle;
  @Nullable
  private final Action showChanges;

  ContextMenuContributor(@NotNull ChangeSelectionModel owner, @NotNull ControlState table, @NotNull SelectionActions handler, @Nullable Action showChanges) {
    this.selectAll = handler.createSelectAllAction();
    this.deselectAll = handler.createDeselectAllAction();
    this.toggle = handler.createToggleAction();
    this.showChanges = showChanges;
    // Only select-all and toggle get their key strokes on the table; deselect-all is reached
    // through the menu.
    table.addAction(this.selectAll);
    table.addAction(this.toggle);
  }

  @Override
  public void fillMenu(@NotNull MenuBuilder menu) {
    menu.add(this.toggle);
    menu.add(this.selectAll);
    menu.add(this.deselectAll);
    if (this.showChanges != null) {
      // The separator keeps the file action apart from the three check actions.
      menu.markSeparatorNeeded();
      menu.add(this.showChanges);
    }
  }
}
