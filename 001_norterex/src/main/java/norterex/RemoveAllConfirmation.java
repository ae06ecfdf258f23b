/*
 * Empties the credential store before refreshing the page, so the reloaded table no longer lists
 * the removed entries.
 */
package norterex;

class RemoveAllConfirmation extends OptionHandler2 {
  final RemoveAllAction action;

  RemoveAllConfirmation(final RemoveAllAction captured) {
    super();
    this.action = captured;
  }

  @Override
  protected void resetCache() {
    this.action.page.credentialStore.clear();
    this.action.page.refreshCredentials();
  }
}
