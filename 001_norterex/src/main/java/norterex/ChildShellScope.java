/*
 * Shell scope tied to one dialog shell. It hands out the manager's active modal shell if there is
 * one, otherwise the deepest modal child of its own shell, otherwise that shell itself.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChildShellScope implements ShellScope {

  final Shell shell;
  final ShellManager owner;

  ChildShellScope( ShellManager owner, Shell shell ) {
    this.owner = owner;
    this.shell = shell;
  }

  @Override
  public Shell getShell() {
    DisplayManager.checkSwtThread();
    Shell result = owner.findActiveShell();
    if( result == null ) {
      result = getCurrentActiveShell();
    }
    return result;
  }

  @Override
  public boolean isRoot() {
    return false;
  }

  @Override
  public boolean canAttach( @NotNull BaseDialog dialog ) {
    return true;
  }

  @Override
  public void detach( @NotNull BaseDialog dialog ) {
  }

  /////////
  // Helpers

  @Nullable
  private Shell getCurrentActiveShell() {
    // A disposed shell yields null rather than a dead parent.
    if( shell.isDisposed() ) {
      return null;
    }
    Shell result = owner.findModalParent( shell );
    if( result != null ) {
      // findModalParent skips disposing shells, so a returned shell is expected to be live.
      Assertions.assertTrue( !result.isDisposed() );
    } else {
      result = shell;
    }
    return result;
  }

}
