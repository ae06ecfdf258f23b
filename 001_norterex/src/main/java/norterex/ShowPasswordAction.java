/*
 * Reveals the secret of the single selected credential row. It loads the token store through the
 * secret loader with the given password service, then shows the row's type and secret in a
 * PasswordPrompt. It accepts only when the selection model reports a single selected row.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class ShowPasswordAction extends SelectionFilter {
  final ControlState table;
  final PasswordService passwordService;
  final AuthenticationPage page;

  ShowPasswordAction(final AuthenticationPage captured, SelectionModel selection, ControlState table, PasswordService passwordService) {
    super(selection);
    this.page = captured;
    this.table = table;
    this.passwordService = passwordService;
  }

  @Override
  protected boolean accepts(@NotNull SelectionModel selectionKey) {
    return super.accepts(selectionKey) && selectionKey.getSingleSelected() != null;
  }

  protected void showSelectedPassword(@NotNull SelectionModel selection) {
    this.table.redraw();
    CredentialRow selected = (CredentialRow)selection.getSingleSelected();
    if (selected == null) {
      return;
    }
    // A null store means no secrets were obtained, so nothing is shown.
    this.page.secretLoader.load(this.passwordService, true, (Consumer<TokenStore>) (store) -> {
      if (store != null) {
        String secret = selected.getSecret(store);
        (new PasswordPrompt(selected.getType(), secret, this.page.shellScope, () -> {
          // When the prompt calls back, secrets are loaded again with a null password service, and
          // the loader is built with keepVisible true so the secret rows are refreshed.
          this.page.secretLoader.load(null, new CredentialsLoader(this.page, true));
        })).show(OptionHandler.NO_OP);
      }

    });
  }

  @Override
  protected void execute(@NotNull Object selection) {
    showSelectedPassword((SelectionModel) selection);
  }

  @Override
  protected boolean accepts(@NotNull Object selection) {
    return accepts((SelectionModel) selection);
  }
}
