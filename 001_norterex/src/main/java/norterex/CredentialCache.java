package norterex;

import org.jetbrains.annotations.NotNull;

public interface CredentialCache {

  /**
   * AuthHandler treats a null result as no stored entry.
   */
  public CredentialEntry2 findPassword(@NotNull String remoteId);

  public void savePassword(@NotNull CredentialEntry2 entry);

  public PasswordStore getSettings();
}
