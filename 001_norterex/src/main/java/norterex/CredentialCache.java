/*
 * Finds and saves stored HTTP passwords by remote id and exposes their password store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CredentialCache {

  public StoredHttpPassword findPassword(@NotNull String remoteId);

  public void savePassword(@NotNull StoredHttpPassword entry);

  public PasswordStore getPasswordStore();
}
