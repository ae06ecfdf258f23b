/*
 * Callbacks for a string item with an int value being added or removed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface IntValueListener
{
  void onAdded(@NotNull String item, int value);
  void onRemoved(@NotNull String item, int value);
}
