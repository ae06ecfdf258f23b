package norterex;

/**
 * Next action; on the last page it finishes the wizard.
 */
class NextPageListener extends Action {

  final Wizard wizard;

  NextPageListener( Wizard wizard ) {
    this.wizard = wizard;
  }

  @Override
  protected void execute() {
    // The page's request runs its checks (runSafely) before the wizard moves on or finishes.
    WizardStep page = wizard.getCurrentPage();
    // hasNextPage decides between moving on (refresh) and finishing the wizard (update).
    if( wizard.hasNextPage() ) {
      page.refresh();
    } else {
      page.update();
    }
  }

}
