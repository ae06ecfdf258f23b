/*
 * Application-wide shell scope whose shell is whatever the manager currently finds as the active
 * modal shell, possibly null. It accepts every dialog and has nothing to undo on detach.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RootShellScope implements ShellScope {

  final ShellManager manager;

  RootShellScope( ShellManager manager ) {
    this.manager = manager;
  }

  @Override
  @Nullable
  public Shell getShell() {
    DisplayManager.checkSwtThread();
    return manager.findActiveShell();
  }

  @Override
  public boolean isRoot() {
    return true;
  }

  @Override
  public boolean canAttach( @NotNull BaseDialog dialog ) {
    return true;
  }

  @Override
  public void detach( @NotNull BaseDialog dialog ) {
  }

}
