/*
 * Editor registry for one wizard page. It forwards status to the wizard header only while the page
 * is registered, adds the page's own check after editor validation, and checks an editor only if
 * the page allows changing it.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;

class PageMessageHandler extends EditorRegistry {

  final Wizard wizard;
  final WizardPage page;

  PageMessageHandler( WizardPage page, Shell shell, Wizard wizard ) {
    super( shell );
    this.page = page;
    this.wizard = wizard;
  }

  @Override
  protected void onStatusChanged( String message, boolean success ) {
    if( page.getWizard().hasPage( page ) ) {
      wizard.showMessage( message, success );
    }
  }

  @Override
  protected void validateEditors( Editor editor ) throws ValidationException {
    super.validateEditors( editor );
    page.validatePage();
  }

  @Override
  protected boolean isCheckable( Editor editor ) {
    return    super.isCheckable( editor )
           && page.canChange( editor );
  }

}
