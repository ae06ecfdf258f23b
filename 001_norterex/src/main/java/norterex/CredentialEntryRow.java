package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A credentials table row for a stored SSH or HTTP credential.
 */
final class CredentialEntryRow implements CredentialRow {
  final CredentialEntry entry;

  CredentialEntryRow(@NotNull CredentialEntry entry) {
    this.entry = entry;
  }

  @Override
  @NotNull
  public String getName() {
    // The entry's URL serves as the row name.
    return entry.getUrl();
  }

  @Override
  @NotNull
  public String getType() {
    return entry.getToolName();
  }

  @Override
  @Nullable
  public String getUser() {
    // The entry's details fill the user column and may be null.
    return entry.getDetails();
  }

  /**
   * The passphrase is held by the entry itself, so the token store is not needed.
   */
  @Override
  @NotNull
  public String getSecret(TokenStore tokenStore) {
    return entry.getPassphrase().getSecret();
  }

  @Override
  public void remove() {
    entry.remove();
  }
}
