/*
 * Loads all stored secrets with password prompts, using a loader whose keepVisible false leaves
 * the button shown and disables its action.
 */
package norterex;

class LoadAllSecretsAction extends Action {
  final AuthenticationPage page;

  LoadAllSecretsAction(final AuthenticationPage captured, String name) {
    super(name);
    this.page = captured;
  }

  @Override
  protected void execute() {
    this.page.secretLoader.load(PasswordPrompts.create(this.page.shellScope), new CredentialsLoader(this.page, false));
  }
}
