package norterex;

import com.miratra.norterex.transport.ssh.SshCredential;

import java.nio.file.Path;

/**
 * List view of one SSH credential; removing it also drops its key passphrase unless another
 * credential still uses that key.
 */
class SshCredentialEntry implements CredentialEntry {

  final CredentialStore2 owner;
  final SshCredential sshCredential;
  final PathAliases context;

  SshCredentialEntry(CredentialStore2 owner, SshCredential sshCredential, PathAliases context) {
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
    return "ssh://" + sshCredential.getHost() + "@" + sshCredential.getUser();
  }

  @Override
  public String getDetails() {
    return sshCredential.describe(context);
  }

  @Override
  public void remove() {
    ((LockedConfig) owner.root).write(() -> {
      owner.sshCredentials.remove(sshCredential);

      PrefsNode sshNode = sshCredential.getNode();
      if (sshNode != null) {
        owner.sshCredentialStore.removeNode(sshNode);
        sshCredential.setNode(null);
      }

      owner.removeKey(sshCredential.getKeyPath());
      return null;
    });
  }

  @Override
  public CredentialHolder getPassphrase() {
    Path keyPath = sshCredential.getKeyPath();
    // Key-based credentials share the store's per-path passphrase; otherwise the credential's own
    // holder is used.
    return keyPath != null ? owner.getPassphrase(keyPath) : sshCredential.getPassphraseHolder();
  }
}
