/*
 * Contract shared by table rows: display fields, secret lookup from a token store, and removal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface CredentialRow {
  @NotNull String getName();

  @NotNull String getType();

  @Nullable String getUser();

  @NotNull String getSecret(TokenStore tokenStore);

  void remove();
}
