/*
 * Builds Select All, Deselect All and Toggle actions over a selection model that subclasses supply
 * through the abstract hooks. setSelected does the bulk work between beginBatch and endBatch: it
 * calls select on each selectable item whose state differs from the target. It then reports the
 * changed set once through notifySelected. isAnyUnselected lets a caller decide which way a toggle
 * should go.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SelectionActions
{
  protected abstract Collection getAllItems();

  protected abstract Collection getSelectedItems();

  protected abstract boolean isSelected(@NotNull Object item);

  protected abstract boolean isSelectable(@NotNull Object item);

  /**
   * Called for both selecting and deselecting, whenever the item's current state differs from the
   * target.
   */
  protected abstract void select(@NotNull Object item);

  protected abstract void notifySelected(@NotNull Set items);

  protected abstract void beginBatch();

  protected abstract void endBatch();

  protected SelectionActions()
  {
  }

  public final Action createSelectAllAction()
  {
    // Only Select All receives an accelerator; Deselect All passes null.
    Action action = this.createAction("Select All", true,
      ControlLayout.create(0x20000 | ShortcutKeys.primaryModifier, 65));
    return action;
  }

  public final Action createDeselectAllAction()
  {
    Action action = this.createAction("Deselect All", false, null);
    return action;
  }

  public final Action createToggleAction()
  {
    Action action = new ToggleSelectionAction(this, "Toggle");
    action.setKeyStroke(ControlLayout.create(0, 32));
    return action;
  }

  private Action createAction(String label, boolean selected, @Nullable ControlLayout accelerator)
  {
    Action action = new SetSelectionAction(this, label, selected);
    action.setKeyStroke(accelerator);
    return action;
  }

  // true if some selectable item is not selected
  final boolean isAnyUnselected(@NotNull Collection items)
  {
    // The loop stops at the first selectable unselected item; unselectable items are ignored, so
    // an empty or fully unselectable collection gives false.
    boolean allSelected = true;

    for (Object item : items)
    {
      if (this.isSelectable(item) && !this.isSelected(item))
      {
        allSelected = false;
        break;
      }
    }

    return !allSelected;
  }

  final void setSelected(boolean select, @NotNull Collection items)
  {
    // endBatch sits in finally, so a throwing hook still closes the batch; notifySelected runs
    // only after the batch is closed.
    this.beginBatch();

    Set updated;
    try
    {
      updated = new HashSet();

      for (Object item : items)
      {
        // For example, with three selectable items of which one is already selected, Select All
        // calls select twice and reports those two items.
        if (this.isSelectable(item) && this.isSelected(item) != select)
        {
          this.select(item);
          updated.add(item);
        }
      }
    }
    finally
    {
      this.endBatch();
    }

    // Nothing is reported when nothing changed, including for an empty collection.
    if (updated.size() > 0)
    {
      this.notifySelected(updated);
    }

  }
}
