/*
 * Turns editor change events into a deferred validateChanged call on the registry, dropping them
 * while the registry is disabled.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellEditorListener implements EditorListener {

  private final Display display;
  final Shell shell;
  final EditorRegistry registry;

  ShellEditorListener( EditorRegistry registry, Shell shell ) {
    this.registry = registry;
    this.shell = shell;
    display = this.shell.getDisplay();
  }

  @Override
  public void editorChanged( @NotNull Editor editor ) {
    if( ! registry.enabled ) {
      return;
    }
    // Runs later in the display's event loop. By then the shell may be gone, so a disposed shell
    // skips validation.
    display.asyncExec( () -> {
      if( shell.isDisposed() ) {
        return;
      }
      registry.validateChanged( editor );
    } );
  }

}
