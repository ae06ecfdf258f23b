/*
 * Conflict solver window that rebuilds its menus whenever the watched text-component preferences
 * change. It registers itself as a preference listener once its shell is set up and unregisters
 * when closed. Submodule mode selects a different window key to pass to the base class.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictSolverDialog extends ConflictSolverWindow
  implements ChangedKeysListener
{
  private final ChangeRegistry preferences;

  public ConflictSolverDialog(@NotNull FrameManager frameManager, String title, boolean submoduleMode, @Nullable Action action, @NotNull ConflictSolverSettings settings, @NotNull ChangeRegistry preferences, @NotNull WindowPlacementProvider windowPlacementProvider)
  {
    super(title, submoduleMode, action, settings, frameManager, windowPlacementProvider, submoduleMode ? "conflictSolverBase" : "conflictSolver");
    this.preferences = preferences;

    initialize();
  }

  @Override
  public void event(@NotNull Set changes)
  {
    rebuildMenus();
  }

  @Override
  protected void setUpShell(@NotNull Shell shell)
  {
    super.setUpShell(shell);
    this.preferences.register("settings.preferences.textcomponents", this);
  }

  @Override
  protected void onClosed()
  {
    // Unregistering before the base class closes stops change events from reaching a window that
    // is being torn down.
    this.preferences.unregister(this);
    super.onClosed();
  }
}
