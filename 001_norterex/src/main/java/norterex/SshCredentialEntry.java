/*
 * Presents one stored SSH credential as a CredentialEntry, and removes it from the owning store
 * together with its node and any key no longer in use.
 */
package norterex;

import com.miratra.norterex.transport.ssh.SshCredentials;

import java.nio.file.Path;

class SshCredentialEntry implements CredentialEntry {

  final CredentialFileStore owner;
  final SshCredentials sshCredential;
  final PathAliases context;

  SshCredentialEntry(CredentialFileStore owner, SshCredentials sshCredential, PathAliases context) {
    this.owner = owner;
    this.sshCredential = sshCredential;
    this.context = context;
  }

  @Override
  public String getToolName() {
    return "Git";
  }

  @Override
  public String getUrl() {
    return "ssh://" + sshCredential.getUserName() + "@" + sshCredential.getServerName();
  }

  @Override
  public String getDetails() {
    return sshCredential.describe(context);
  }

  @Override
  public void remove() {
    ((LockedContainer) owner.root).write(() -> {
      // Removed from the list before removeKey runs; otherwise the credential itself would count
      // as a user of its key, and the key would be kept.
      owner.sshCredentials.remove(sshCredential);

      PrefsNode sshNode = sshCredential.getSettings();
      if (sshNode != null) {
        owner.sshCredentialStore.remove(sshNode);
        sshCredential.setSettings(null);
      }

      owner.removeKey(sshCredential.getPrivateKey());
      return null;
    });
  }

  @Override
  public CredentialHolder getPassphrase() {
    Path keyPath = sshCredential.getPrivateKey();
    // With a private key, returns the store's cached passphrase holder for that path, created if
    // absent; otherwise returns the credential's password.
    return keyPath != null ? owner.createHandler(keyPath) : sshCredential.getPassword();
  }
}
