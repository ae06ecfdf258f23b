package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State store.
 *
 * 状态存储。
 */
public interface StateStore {

  /**
   * Default instance that does nothing.
   */
  StateStore INSTANCE = new NullStateStore();

  /**
   * Sets state.
   *
   * 设置状态。
   *
   * @param kind kind
   * @param id value
   */
  void setValue(@NotNull String kind, @Nullable Object id);

  /**
   * 获取状态。
   *
   * @param kind 种类
   * @return 状态
   */
  @Nullable
  String getValue(@NotNull String kind);

  /**
   * Enable changing state value by popup menu.
   *
   * 能够通过弹出菜单更改状态值。
   *
   * @param kind kind
   * @param currentValue current value
   * @param items menu builder
   * @param owner owner
   */
  void setValueWithMenu(@NotNull String kind, @Nullable Object currentValue,
                        @NotNull MenuBuilder items, @NotNull Control owner);

}
