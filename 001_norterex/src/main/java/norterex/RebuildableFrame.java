/*
 * Abstract dialog frame that requires a non-null title, so the DialogFrame constructor always sets
 * the placement id, and that subclasses must implement rebuildMenus.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class RebuildableFrame
  extends DialogFrame
{
  protected abstract void rebuildMenus();
  
  protected RebuildableFrame(@NotNull FrameManager frameManager, @NotNull String title)
  {
    super(frameManager, title);
  }
}
