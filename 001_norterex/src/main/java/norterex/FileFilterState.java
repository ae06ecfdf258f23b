/*
 * Holds the changed/all-files switch as index 0 or 1, stores it in preferences, and filters file
 * lists by it. filter applies the switch predicate alone. When a path filter is given, it keeps
 * rows passing that filter instead and reports separately those the switch would hide. A real
 * state change runs the onChange callback, which the view uses to re-filter.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileFilterState {

  private final Preferences preferences;
  private final Runnable onChange;

  private int state;

  public FileFilterState(Preferences preferences, Runnable onChange) {
    this.preferences = preferences;
    this.onChange = onChange;
    // The stored value goes through clampState with bounds 0 and 1, so the state is one of the two
    // switch choices.
    state = clampState(preferences.getInt("std.graphFiles.state", 0));
  }

  @NotNull
  public Pair filter(@NotNull List items, @Nullable Predicate filter) {
    Predicate baseFilter = createPredicate();
    return filter == null ? filterAll(items, baseFilter) : filterWithUnselected(items, filter,
            baseFilter);
  }

  public int getState() {
    return state;
  }

  public void setState(int newState) {
    int value = clampState(newState);
    // Only a real change is persisted and announced, so reselecting the current choice triggers no
    // re-filter.
    if (value != state) {
      state = value;
      preferences.putInt("std.graphFiles.state", state);
      onChange.run();
    }
  }

  @NotNull
  private Predicate createPredicate() {
    // State 0 (changed files) hides deleted entries that carry a rename or copy record and hides
    // unchanged files; state 1 (all files) shows both.
    boolean foldRenames = this.state == 1;
    boolean includeUnchanged = this.state != 0;
    Predicate predicate = (Predicate<BaseCommitNode>) file -> {
      FileChangeStatus type = file.getRefs();
      if (!foldRenames && isRenameOrCopy(file)) {
        return false;
      } else if (type == FileChangeStatus.UNCHANGED && !includeUnchanged) {
        return false;
      }
      return true;
    };
    return predicate;
  }

  /**
   * A deleted entry with a rename record is the old side of a rename or copy; the assertion checks
   * that the record's old path is this file's own id.
   */
  private boolean isRenameOrCopy(BaseCommitNode file) {
    if (file.getRefs() == FileChangeStatus.DELETED) {
      RenameInfo info = file.getParent();
      Assertions.assertTrue(info == null || file.getId().equals(info.getOldPath()));
      return info != null;
    }
    return false;
  }

  private int clampState(int newState) {
    return RangeUtils.clamp(0, newState, 1);
  }

  @NotNull
  private static Pair filterAll(
          @NotNull List items,
          @NotNull Predicate filter
  ) {
    // No path filter is set, so the second set is always empty.
    List newItems = new ArrayList(items.size());
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      Object item = iterator.next();
      if (filter.test(item)) {
        newItems.add(item);
      }
    }
    return new Pair(newItems, Collections.emptySet());
  }

  @NotNull
  private static Pair filterWithUnselected(
          @NotNull List items,
          @NotNull Predicate selection,
          @NotNull Predicate mapping
  ) {
    // Items failing the selection predicate are dropped. Every passing item is kept, and those
    // failing mapping are also added to the second set; e.g. under state 0 an unchanged file
    // matching the path is kept and also listed.
    List newItems = new ArrayList(items.size());
    Set changed = new HashSet(items.size());
    Iterator iterator = items.iterator();
    while (true) {
      while (true) {
        Object item;
        do {
          if (!iterator.hasNext()) {
            return new Pair(newItems, changed);
          }
          item = iterator.next();
        } while (!selection.test(item));
        newItems.add(item);
        if (!mapping.test(item)) {
          changed.add(item);
        }
      }
    }
  }
}
