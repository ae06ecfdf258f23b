package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides key stroke assignments for actions.
 */
public interface AssignmentStore {
  /**
   * Loads the assignments.
   *
   * @param assignments the map of assignments
   */
  void load(@NotNull Map assignments);

  /**
   * Returns the currently usable key stroke for the key of the entry.
   *
   * @param key the key to find the stroke for
   * @return the assigned equivalent or null
   */
  @Nullable
  ControlLayout find(@NotNull ActionEvent key);
}
