/*
 * Renders the Details column as each credential row's user, which may be null; the page argument
 * is accepted but not kept.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CredentialDetailsRenderer extends DelegatingComparator {
  CredentialDetailsRenderer(final AuthenticationPage captured, String label) {
    super(label);
  }

  public String renderDetails(@NotNull CredentialRow itemKey) {
    return itemKey.getUser();
  }

  @Override
  public String toText(@NotNull Object item) {
    return renderDetails((CredentialRow) item);
  }
}
