package norterex;

import org.jetbrains.annotations.NotNull;

/**
 *  Represents notifier of changes.
 */
public interface ObservableDateFormatter extends DateFormatter
{
  /**
   * Adds specified change listener.
   *
   * @param listener specified listener.
   */
  void addChangeListener(@NotNull ChangeListener2 listener);

  /**
   * Removes specified change listener.
   *
   * @param listener specified listener.
   */
  void removeChangeListener(@NotNull ChangeListener2 listener);
}
