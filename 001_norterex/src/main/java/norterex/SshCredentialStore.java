/*
 * Looks up SSH credentials by remote id and user name, possibly absent, stores them, and exposes
 * the SSH password store.
 */
package norterex;

import com.miratra.norterex.transport.ssh.SshCredentials;

import org.jetbrains.annotations.Nullable;

public interface SshCredentialStore extends PathHandlerFactory {

  public PasswordStore getSshSettings();

  @Nullable
  public SshCredentials findSession(String remoteId, String userName);

  public void storeSession(SshCredentials entry);
}
