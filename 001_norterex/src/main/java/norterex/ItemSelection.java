package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a list of items together with the selected items and the lead and anchor items.
 *
 * Row indexes refer to items in the list returned by {@link #getItems()}.
 */
public final class ItemSelection {
  /**
   * Row indexes used throughout this class are positions in this model.
   */
  private final VersionedItemList model = new VersionedItemList();
  /**
   * Insertion order matters: firstSelected, keepOnlyFirst and normalizeLeadAnchor take the first
   * inserted element.
   */
  private Set selected = new LinkedHashSet();
  @Nullable private Object lead;
  @Nullable private Object anchor;

  public int size() {
    return model.getCount();
  }

  @Nullable
  public Object getItem(int rowIndex) {
    return model.getItem(rowIndex);
  }

  public int indexOf(@Nullable Object item) {
    // A null item maps to -1 without asking the model, the same as an item not in the list.
    return item == null ? -1 : model.indexOf(item);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public List getItems() {
    return model.getItems();
  }

  public void setItems(List items) {
    model.setItems(items);
  }

  public int rowCount() {
    return model.getVersion();
  }

  @Nullable
  public Object getLead() {
    return lead;
  }

  private void setLead(@Nullable Object lead) {
    this.lead = lead;
  }

  @Nullable
  public Object getAnchor() {
    return anchor;
  }

  private void setAnchor(@Nullable Object anchor) {
    this.anchor = anchor;
  }

  public void setLeadAndAnchor(@Nullable Object lead, @Nullable Object anchor) {
    setLead(lead);
    setAnchor(anchor);
  }

  // Selection

  public int selectedCount() {
    return selected.size();
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public List getSelectedItems() {
    // Empty and single selections skip the walk over all items.
    if (selected.isEmpty()) {
      return Collections.emptyList();
    }
    if (selected.size() == 1) {
      return Collections.singletonList(selected.iterator().next());
    }
    // Return in item order instead of insertion order
    List result = new ArrayList(selected.size());
    for (Object item : model.getItems()) {
      if (selected.contains(item)) {
        result.add(item);
        // Stops once every selected item is found; selected items missing from the list are never
        // returned, so the result can be shorter than selectedCount.
        if (result.size() == selected.size()) {
          break;
        }
      }
    }
    return result;
  }

  @Nullable
  public Object getLeadOrFirstSelected() {
    if (selected.isEmpty())
      return null;
    if (selected.contains(lead))
      return lead;
    // Falls back to the first selected item in list order, not insertion order.
    return getSelectedItems().getFirst();
  }

  @Nullable
  public Object firstSelected() {
    return CollectionUtils.getSingleOrNull(selected);
  }

  /**
   * Copies the current selection into a returned {@link Set}.
   *
   * The returned Set is avalable for modification, but any work being done on it is wasted unless
   * it is then being passed to {@link #setSelected}.
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public Set copySelected() {
    // The copy keeps callers from changing the selection except through setSelected.
    return new LinkedHashSet(selected);
  }

  /**
   * Sets selected items. The passed in collection is copied.
   */
  public void setSelected(@NotNull @SuppressWarnings("rawtypes") Collection collection) {
    // The collection's iteration order becomes the insertion order of the new set.
    selected = new LinkedHashSet(collection);
  }

  /** Returns a view of the current selection. */
  @NotNull
  public @SuppressWarnings("rawtypes") Set getSelectedView() {
    // The view wraps the current set object; once a selection change replaces that set, an earlier
    // view stops following it.
    return Collections.unmodifiableSet(selected);
  }

  /**
   * Handles a range-select gesture. Does nothing unless {@code inclusive} is set.
   *
   * Makes the row at the specified index the lead and selects the range from it to the anchor.
   * If {@code toggle} is true, the previous selection is kept as well.
   *
   * @return false if there was nothing to select.
   */
  public boolean selectRange(int rowIndex, boolean toggle, boolean inclusive) {
    if (!inclusive) {
      return false;
    }
    // Extends from the new lead to the anchor; with toggle the old selection is kept too.
    boolean changed = selectClamped(rowIndex, toggle, true);
    if (toggle && toggleLead(true, true)) {
      changed = true;
    }
    return changed;
  }

  /**
   * Moves the lead and the anchor to the row at the specified index. Does nothing if
   * {@code inclusive} is set. If {@code toggle} is true, the previous selection is kept and the
   * selected state of the new lead is toggled; otherwise only the new lead is selected.
   *
   * @return false if there was nothing to select.
   */
  public boolean selectTo(int rowIndex, boolean toggle, boolean inclusive) {
    if (inclusive) {
      return false;
    }
    boolean changed = selectClamped(rowIndex, toggle, false);
    if (toggle && toggleLead(true, false)) {
      changed = true;
    }
    return changed;
  }

  public boolean selectIndex(int rowIndex, boolean toggle, boolean inclusive) {
    boolean changed;
    // With modifiers the current selection is kept; a plain press on an already selected item
    // keeps the whole selection, on an unselected item it selects only that item.
    if (inclusive || toggle) {
      changed = selectClamped(rowIndex, true, false);
    } else {
      Object item = getItem(rowIndex);
      changed = selectClamped(rowIndex, item != null && selected.contains(item), false);
    }
    return changed;
  }

  /**
   * Selects the first item.
   */
  public boolean selectFirst(boolean toggle, boolean inclusive) {
    return selectClamped(0, toggle, inclusive);
  }

  /**
   * Selects the last item.
   */
  public boolean selectLast(boolean toggle, boolean inclusive) {
    return selectClamped(model.getCount() - 1, toggle, inclusive);
  }

  /**
   * Selects the item offset from the lead item.
   */
  public boolean selectRelative(int offset, boolean toggle, boolean inclusive) {
    int leadIndex = model.indexOf(lead);
    if (leadIndex < 0) {
      // With no lead in the list, the first row is selected while keeping the current selection.
      return selectClamped(0, true, false);
    } else {
      // Offsets past either end stop at the first or last row because selectClamped clamps the
      // index.
      return selectClamped((leadIndex + offset), toggle, inclusive);
    }
  }

  /**
   * If {@code inclusive} is true, selects the range from the lead to the anchor, keeping the
   * previous selection if {@code toggle} is true. Otherwise, if {@code toggle} is true, toggles
   * the selected state of the lead.
   *
   * @return whether the selection changed.
   */
  public boolean toggleLead(boolean toggle, boolean inclusive) {
    int leadIndex = model.indexOf(lead);
    if (leadIndex < 0) {
      return false;
    }
    // Built separately and swapped in only when different, so the return value reports a real
    // change.
    Set newSelection = new LinkedHashSet();
    if (inclusive) {
      int anchorIndex = model.indexOf(anchor);
      if (anchorIndex >= 0) {
        if (toggle) {
          newSelection.addAll(selected);
        }
        addRange(leadIndex, anchorIndex, newSelection);
      } else {
        // Can't find the range. Just add the lead.
        newSelection.add(lead);
      }
    } else {
      // Non-inclusive: only toggles the lead.
      if (!toggle) {
        return false;
      }
      newSelection.addAll(selected);
      // add returns false when the lead is already present, so the lead's state flips.
      if (!newSelection.add(lead)) {
        // "add" failed, so it was already in the set, so remove it
        newSelection.remove(lead);
      }
    }
    if (!Objects.equals(newSelection, selected)) {
      selected = newSelection;
      return true;
    }
    return false;
  }

  /**
   * Makes lead and anchor refer to items of the list, preferring selected items.
   *
   * @return true if the lead was moved to the only selected item.
   */
  public boolean normalizeLeadAnchor() {
    List items = getItems();
    if (items.isEmpty()) {
      return false;
    }
    boolean changed = false;

    // The lead moves into the selection, but this does not count as a change for the return value.
    if (selected.size() > 0 && !selected.contains(lead)) {
      // Selection exists but lead is not selected: move the lead to the first selected item.
      setLead(selected.iterator().next());
    } else {
      if (lead == null || !items.contains(lead)) {
        // Lead is not set in the current item list. Set it to be the same as the first selected
        // item, if there is only one, otherwise the first item.
        if (selected.size() == 1) {
          setLead(selected.iterator().next());
          // Only this branch reports a change.
          changed = true;
        } else {
          setLead(items.getFirst());
        }
      }
    }
    if (selected.size() > 0 && !selected.contains(anchor)) {
      setAnchor(selected.iterator().next());
    } else {
      if (anchor == null || !items.contains(anchor)) {
        // Runs after the lead has been normalized, so the anchor takes the final lead.
        setAnchor(lead);
      }
    }
    return changed;
  }

  /**
   * This method only retains the first selected item.
   */
  public void keepOnlyFirst() {
    if (selected.size() > 1) {
      // The field becomes an immutable set; all later updates replace it instead of mutating it.
      this.selected = Collections.singleton(selected.iterator().next());
    }
  }

  /**
   * @return false if there are no items.
   */
  private boolean selectClamped(int rowIndex, boolean toggle, boolean inclusive) {
    // An empty model clears lead and anchor. Otherwise the index is clamped: with 5 items, -1
    // becomes 0 and 9 becomes 4.
    if (model.getCount() == 0) {
      setLead(null);
      setAnchor(null);
      return false;
    }
    // Clamp to valid range (so this works with first/last)
    rowIndex = Math.max(0, Math.min(model.getCount() - 1, rowIndex));
    // Update lead.
    setLead(model.getItem(rowIndex));

    // Compute new selection
    Set newSelection = new LinkedHashSet();
    if (inclusive) {
      int anchorIndex = model.indexOf(anchor);
      if (anchorIndex >= 0) {
        if (toggle) {
          newSelection.addAll(selected);
        }
        // The anchor stays put, so repeated range gestures pivot on the same anchor.
        addRange(rowIndex, anchorIndex, newSelection);
      } else {
        newSelection.add(lead);
        setAnchor(lead);
      }
    } else {
      if (toggle) {
        newSelection.addAll(selected);
      } else {
        newSelection.add(lead);
      }
      // Non-inclusive gestures move the anchor to the new lead.
      setAnchor(lead);
    }

    // Update selection.
    if (!Objects.equals(newSelection, selected)) {
      selected = newSelection;
    }
    return true;
  }

  private void addRange(int start, int end, Set target) {
    // Order-independent: start 5 and end 2 add rows 2 through 5.
    int first = Math.min(end, start);
    int last = Math.max(end, start);
    for (int i = first; i <= last; i++) {
      target.add(model.getItem(i));
    }
  }
}
