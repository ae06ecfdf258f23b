package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asked when the user closes a docked view with its tab's close button.
 */
public interface ViewClosedListener {
  /**
   * @return true to hide the view, false to keep it
   */
  boolean confirmClose(@NotNull String title);
}
