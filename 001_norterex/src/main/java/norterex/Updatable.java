package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Lets an object perform its own update for a composite.
 */
public interface Updatable {

  /**
   * Returns whether the update was done.
   */
  boolean updateNow(@NotNull Composite sender);
}
