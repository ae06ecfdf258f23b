/*
 * Implements StateStore doing nothing: values are discarded, reads return null, and menus get no
 * items; StateStore.INSTANCE uses it as the default.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Do-nothing store.
 */
class NullStateStore implements StateStore {

  @Override
  public void setValue(@NotNull String kind, @Nullable Object id) {
  }

  @Override
  @Nullable
  public String getValue(@NotNull String kind) {
    // Null because setValue stores nothing.
    return null;
  }

  @Override
  public void setValueWithMenu(@NotNull String kind, @Nullable Object currentValue,
                               @NotNull MenuBuilder items, @NotNull Control owner) {
  }
}
