/*
 * Renders the Credential column as each row's name; toText casts its item to CredentialRow, so
 * other item types fail.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CredentialNameRenderer extends DelegatingComparator {
  CredentialNameRenderer(final AuthenticationPage captured, String label) {
    super(label);
  }

  public String renderName(@NotNull CredentialRow itemKey) {
    return itemKey.getName();
  }

  @Override
  public String toText(@NotNull Object item) {
    return renderName((CredentialRow) item);
  }
}
