package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filter field of the low-level properties page: the table shows the properties that the page's
 * filter accepts for the entered text.
 */
final class PropertySearchControl extends ManagedSearchControl {
  private final LowLevelPropertiesPage page;

  PropertySearchControl(@NotNull LowLevelPropertiesPage page, @NotNull SearchField searchField, @NotNull ControlState table, @Nullable PopupMenuExtender popupExtender) {
    super(searchField, table, popupExtender);
    this.page = page;
  }

  @Override
  protected void applyState(@Nullable String pattern, boolean regexp, boolean execute, @NotNull ControlState state) {
    // regexp and execute have no effect here; the page's filter alone decides the rows, for any
    // pattern including null.
    state.setRows(this.page.filterProperties(pattern), false, true);
  }
}
