/*
 * Links an EditorRegistry to a ConfigurableDialog: status changes go to setMessageState, and
 * prepareAndShow runs as one more check once the editor checks pass.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;

class DialogEditorRegistry extends EditorRegistry {

  final ConfigurableDialog owner;

  DialogEditorRegistry( ConfigurableDialog owner, Shell shell ) {
    super( shell );
    this.owner = owner;
  }

  @Override
  protected void onStatusChanged( String message, boolean valid ) {
    owner.setMessageState( message, valid );
  }

  @Override
  protected void validateEditors( Editor editor ) throws ValidationException {
    super.validateEditors( editor );
    owner.prepareAndShow();
  }

}
