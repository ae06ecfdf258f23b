package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple interface to get dragged object associated with a tree node.
 */
public interface DragObjectProvider {

  /**
   * Provides an object for the dragged node.
   * @param node  the node, not null.
   * @return object, or null if the node cannot be dragged.
   */
  @Nullable Object getDraggedObject(@NotNull Object node);
}
