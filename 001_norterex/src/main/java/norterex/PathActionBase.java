/*
 * Common base for the log window's path actions; it passes the selection on to BaseFileAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class PathActionBase extends BaseFileAction {
  protected PathActionBase(@NotNull LogWindowSelection selection) {
    super(selection);
  }

}
