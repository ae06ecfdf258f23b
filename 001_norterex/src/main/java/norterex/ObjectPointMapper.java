package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Object point mapper. */
public interface ObjectPointMapper {

  /**
   * Maps point in component to object.
   *
   * 将点映射到组件标识
   *
   * @param parent parent object
   * @param cursor cursor position
   * @return mapped object or {@code null}
   */
  @Nullable
  Object map(@NotNull Object parent, @NotNull Point cursor);

}
