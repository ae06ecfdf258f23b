/*
 * Back-button action that moves its wizard to the previous page.
 */
package norterex;

class PreviousPageListener extends Action {

  final Wizard wizard;

  PreviousPageListener( Wizard wizard ) {
    this.wizard = wizard;
  }

  @Override
  protected void execute() {
    wizard.previous();
  }

}
