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
    if( wizard.hasNextPage() ) {
      wizard.next();
    } else {
      wizard.finish();
    }
  }

}
