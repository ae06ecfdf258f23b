/*
 * Opens a confirmation dialog about removing all known credentials, handing it a
 * RemoveAllConfirmation that clears the credential store and refreshes the page.
 */
package norterex;

class RemoveAllAction extends Action {
  final AuthenticationPage page;

  RemoveAllAction(final AuthenticationPage captured) {
    super();
    this.page = captured;
  }

  @Override
  protected void execute() {
    new OptionDialog("sgAuthenticationRemoveAllCredentials", "Remove All", "Do you want to remove all known credentials?", "You will have to re-enter all authentication details.", "Remove All", false, this.page.shellScope).show(new RemoveAllConfirmation(this));
  }
}
