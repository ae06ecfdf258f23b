/*
 * Removes every selected credential row and then refreshes the page's table. It accepts only while
 * at least one row is selected and the base filter also accepts.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RemoveSelectedAction extends SelectionFilter {
  final AuthenticationPage page;

  RemoveSelectedAction(final AuthenticationPage captured, SelectionModel selection) {
    super(selection);
    this.page = captured;
  }

  @Override
  protected boolean accepts(@NotNull SelectionModel selection) {
    return super.accepts(selection) && selection.getSelectionCount() > 0;
  }

  protected void removeSelected(@NotNull SelectionModel selection) {
    for (CredentialRow row : (Set<CredentialRow>) selection.getSelectedItems()) {
      row.remove();
    }

    // Refreshing once after all removals rebuilds the table from the store and the secret loader.
    this.page.refreshCredentials();
  }

  @Override
  protected void execute(@NotNull Object selection) {
    removeSelected((SelectionModel) selection);
  }

  @Override
  protected boolean accepts(@NotNull Object selection) {
    return accepts((SelectionModel) selection);
  }
}
