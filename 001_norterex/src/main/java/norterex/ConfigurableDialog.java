/*
 * Adds editor validation to StandardDialog. The constructor builds a DialogEditorRegistry bound to
 * this dialog, and subclasses add editors through the registrar getters. The registry is switched
 * on once the content exists and off when the shell is disposed. Results reach the message panel
 * through setMessageState, and prepareAndShow is a hook that subclasses override.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConfigurableDialog extends StandardDialog {

  private final EditorRegistry editorRegistry;

  protected ConfigurableDialog( int type,
                                @NotNull String title,
                                String heading,
                                String message,
                                @NotNull ShellScope scope )
  {
    this( type, title, heading, message, null, scope );
  }

  protected ConfigurableDialog( int type,
                                @NotNull String title,
                                String heading,
                                String message,
                                @Nullable Image icon,
                                @NotNull ShellScope scope )
  {
    super( type, title, heading, message, icon, scope );
    editorRegistry = new DialogEditorRegistry( this, getShell() );
  }

  @Override
  protected void buildContent( @NotNull Shell shell ) {
    super.buildContent( shell );
    // Runs after super.buildContent, so any editors registered while the content was built are
    // marked dirty before the first full check. That check reports pass or fail without a message.
    editorRegistry.refreshDirty();
    editorRegistry.checkAll();
    // Enabled last, so change events fired during setup are ignored by the listener.
    editorRegistry.setEnabled( true );
  }

  @Override
  protected void disposeShell( int returnCode ) {
    super.disposeShell( returnCode );
    editorRegistry.setEnabled( false );
  }

  /**
   * Runs all checks again, for changes that no registered editor reports, such as a table
   * selection.
   */
  protected final void onSelectionChanged() {
    editorRegistry.checkAll();
  }

  protected final CheckerRegistry getEditorRegistrar() {
    return editorRegistry.getRegistrar();
  }

  protected final boolean isRegistryValid() {
    return editorRegistry.validate( null );
  }

  /**
   * Runs only after every editor check has passed. Throwing ValidationException here marks the
   * dialog invalid. It does nothing by default.
   */
  protected void prepareAndShow() throws ValidationException {
  }


  protected final CheckerRegistry getEditorRegistry() {
    return getEditorRegistrar();
  }

  protected final CheckerRegistry getCheckingEditorRegistry() {
    return getEditorRegistrar();
  }

  protected final CheckerRegistry getEditorCheckRegistry() {
    return getEditorRegistrar();
  }
}
