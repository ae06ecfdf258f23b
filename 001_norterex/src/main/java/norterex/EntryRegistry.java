/*
 * Keeps registered table models in an insertion-ordered map, and that order is the column order.
 * Each model has a mutable EntryState holding its initial and enabled flags and two sizes.
 * refreshFrom reorders and updates the states from a ColumnState, matching columns by
 * model.getKey(). setSelected moves the chosen models to the front. getSelected and getSizes read
 * the states back.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Registry of columns to show/hide, with their widths.
 */
public final class EntryRegistry {

  /**
   * Iteration order of this map is the column order that every reader of the registry sees.
   */
  private final Map entries = new LinkedHashMap();
  /**
   * Entry states, keyed by column name, for columns in the last ColumnState that had no registered
   * model; rebuilt on each refreshFrom.
   */
  private final Map pendingEntries = new LinkedHashMap();

  /**
   * Add entry to registry.
   */
  public void add(@NotNull TableModel model, boolean enabled) {
    // A new entry's initial flag equals enabled, and sizes of 0 mean not set; re-adding a model
    // replaces its state but keeps its position.
    entries.put(model, new EntryState(enabled, enabled, 0, 0));
  }

  /**
   * Entry with optional value.
   */
  public void addWithValue(@NotNull TableModel model, boolean enabled, int value) {
    entries.put(model, new EntryState(enabled, enabled, value, 0));
  }

  /**
   * Rebuild the entries from the given column state.
   * Columns without a registered model are kept as pending entries.
   */
  public void refreshFrom(@NotNull ColumnState col) {
    pendingEntries.clear();

    Map oldEntries = new LinkedHashMap();
    for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
      TableModel model = (TableModel)it.next();
      oldEntries.put(model.getKey(), model);
    }

    Map newEntries = new LinkedHashMap();
    for (Iterator it = col.getColumns().iterator(); it.hasNext();) {
      String key = (String)it.next();
      // Removing the match leaves oldEntries holding only the models the column state did not
      // mention.
      TableModel model = (TableModel)oldEntries.remove(key);
      boolean newColumn = (model == null);
      // Existing models keep their original initial flag; columns with no model count as initially
      // shown.
      boolean initial = newColumn || ((EntryState)entries.get(model)).initial;
      boolean enabled = col.isVisible(key);
      ColumnWidth cw = col.getColumnWidth(key);
      EntryState entry = new EntryState(
        initial, enabled,
        ((cw != null) ? cw.getWidth() : 0),
        ((cw != null) ? cw.getWidth2x() : 0));

      if (newColumn)
        pendingEntries.put(key, entry);
      else
        newEntries.put(model, entry);
    }

    // Unmentioned models go after the listed ones with their old state, e.g. entries A,B,C with
    // columns [c,a,x] give C,A,B, and x becomes pending.
    for (Iterator it = oldEntries.keySet().iterator(); it.hasNext();) {
      String key = (String)it.next();
      TableModel model = (TableModel)oldEntries.get(key);
      newEntries.put(model, entries.get(model));
    }

    entries.clear();
    entries.putAll(newEntries);
  }

  /**
   * All registered models.
   */
  @NotNull
  public Collection getKeys() {
    return Collections.unmodifiableCollection(entries.keySet());
  }

  /**
   * Selected models, in registry order.
   * If none is selected, the initial states are restored.
   */
  @NotNull
  public List getSelected() {
    List result = new ArrayList();

    for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
      TableModel key = (TableModel)it.next();
      EntryState entry = (EntryState)entries.get(key);

      if (entry.enabled)
        result.add(key);
    }

    // With nothing enabled, every entry is reset to its initial flag, and that change stays in the
    // registry.
    if (result.isEmpty()) {
      for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
        TableModel key = (TableModel)it.next();
        EntryState es = (EntryState)entries.get(key);
        es.enabled = es.initial;

        if (es.enabled)
          result.add(key);
      }
    }

    return result;
  }

  /**
   * Set selected models, in the passed order.
   */
  public void setSelected(@NotNull List models) {
    Map selected = new LinkedHashMap();
    for (Iterator it = models.iterator(); it.hasNext();) {
      TableModel model = (TableModel)it.next();
      // Removing the entry lets it be reinserted in the requested order; unknown models and
      // repeats in the list are skipped.
      EntryState es = (EntryState)entries.remove(model);
      if (es == null)
        continue;
      es.enabled = true;
      selected.put(model, es);
    }

    // The models left over are disabled and follow in their previous order, e.g. A,B,C with [C,A]
    // gives C on, A on, B off.
    for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
      TableModel model = (TableModel)it.next();
      EntryState es = (EntryState)entries.get(model);
      es.enabled = false;
      selected.put(model, es);
    }

    entries.clear();
    entries.putAll(selected);
  }

  /**
   * Number of entries (enabled or not).
   */
  public int size() {
    return entries.size();
  }

  /**
   * Number of disabled entries.
   */
  public int countDisabled() {
    return entries.size() - countEnabled();
  }

  /**
   * Get state for a model.
   */
  @NotNull
  public EntryState get(@NotNull TableModel model) {
    EntryState result = (EntryState)entries.get(model);
    return result;
  }

  /**
   * All column widths, sorted by name.
   * Only returns entries with a width > 0.
   */
  @NotNull
  public List getSizes() {
    List widths = new ArrayList(entries.size());

    for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
      TableModel model = (TableModel)it.next();
      EntryState state = (EntryState)entries.get(model);

      // An entry is kept if either size is set; entries with both sizes 0 are dropped.
      if ((state.primarySize > 0) || (state.secondarySize > 0))
        widths.add(new ColumnWidth(model.getKey(), state.primarySize, state.secondarySize));
    }

    // Sorting by column name makes the result independent of display order.
    widths.sort(Comparators.of((Function<ColumnWidth, String>) r -> r.getName()));
    return widths;
  }

  /**
   * Number of enabled entries.
   */
  private int countEnabled() {
    int count = 0;
    for (Iterator it = entries.values().iterator(); it.hasNext();) {
      EntryState entry = (EntryState)it.next();
      if (entry.isEnabled())
        count++;
    }
    return count;
  }

}
