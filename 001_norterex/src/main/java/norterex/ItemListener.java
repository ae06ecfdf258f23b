/*
 * Callbacks fired when a TaskQueue item is added or removed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ItemListener
{
  void onAdded(@NotNull TaskQueue item);

  void onRemoved(@NotNull TaskQueue item);
}
