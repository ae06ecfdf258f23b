/*
 * Value object describing a view's state (level, selection, visible count, anchor, focus, scroll
 * offset, placement and flags), which isEquivalent compares field by field.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * State of a view that can be compared with another state.
 */
class ViewState {

  final int level;
  final Set selectedItems;
  final int visibleCount;
  private final Object anchor;
  private final Object focus;
  private final int scrollOffset;
  private final Placement position;

  /**
   * Selections are compared by content through Objects.equals, so two null sets match; anchor and
   * focus are compared by reference, so equal but distinct objects count as different.
   */
  protected static boolean isEquivalent(ViewState state1, ViewState state2) {
    if (state1.level != state2.level) {
      return false;
    }
    if (!Objects.equals(state1.selectedItems, state2.selectedItems)) {
      return false;
    }
    if (state1.visibleCount != state2.visibleCount) {
      return false;
    }
    if (state1.anchor != state2.anchor) {
      return false;
    }
    if (state1.focus != state2.focus) {
      return false;
    }
    if (state1.scrollOffset != state2.scrollOffset) {
      return false;
    }
    // Placement is an enum, so identity matches equals here, and two null positions count as
    // equal.
    if (state1.position != state2.position) {
      return false;
    }
    if (state1.enabled != state2.enabled) {
      return false;
    }
    if (state1.expanded != state2.expanded) {
      return false;
    }
    if (state1.dirty != state2.dirty) {
      return false;
    }
    return true;
  }

  private final boolean enabled = true;
  private final boolean expanded;
  private final boolean dirty;


  protected ViewState(int level, Set selectedItems, int visibleCount, @Nullable Object anchor, @Nullable Object focus, int scrollOffset,
                      @Nullable Placement position, boolean expanded, boolean dirty)
  {
    // visibleCount must not be negative; the other values, including the selection set, are stored
    // as given.
    Assertions.assertTrue( visibleCount >= 0 );
    this.level = level;
    this.selectedItems = selectedItems;
    this.visibleCount = visibleCount;
    this.anchor = anchor;
    this.focus = focus;
    this.scrollOffset = scrollOffset;
    this.position = position;
    this.expanded = expanded;
    this.dirty = dirty;
  }
}
