/*
 * State store given to the properties hint label. Any setValue call, whatever its key or value,
 * sets the page's filter to 'only changed' and focuses the field, while setValueWithMenu does
 * nothing.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SettingsChangeListener implements StateStore {
  final LowLevelPropertiesPage page;

  SettingsChangeListener(LowLevelPropertiesPage page) {
    this.page = page;
  }

  @Override
  public void setValue(@NotNull String key, @Nullable Object value) {
    this.page.filterBar.setText("only changed");
    this.page.filterBar.focus();
  }

  @Override
  public String getValue(@NotNull String key) {
    return "";
  }

  @Override
  public void setValueWithMenu(@NotNull String key, @Nullable Object value, @NotNull MenuBuilder menuManager, @NotNull Control parent) {
  }
}
