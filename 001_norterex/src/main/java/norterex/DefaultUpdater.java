/*
 * Updatable whose updateNow ignores the sender composite and always returns true.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class DefaultUpdater implements Updatable {

  @Override
  public boolean updateNow(@NotNull Composite sender) {
    return true;
  }
}
