/*
 * Passphrase holder for one private-key file, cached per path by CredentialFileStore.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PrivateKeyPassphrase extends DelegatingAuthHolder {

  final CredentialFileStore owner;
  final Path keyPath;

  PrivateKeyPassphrase(CredentialFileStore owner, PasswordStore storage, Path keyPath) {
    super(storage);

    this.owner = owner;

    this.keyPath = keyPath;
  }

  @Override
  protected void bind(@NotNull CredentialHolder passphrase) {
    // Each call adds a new privateKeys node holding the file path and the passphrase, under the
    // same keys the store's constructor reads back.
    owner.privateKeyStore.write(() -> {
      PrefsNode pathNode = owner.privateKeyStore.newEntry();
      ConfigUtils.putPath("file", keyPath, pathNode);
      owner.storage.storeEntry(pathNode, "passphrase", passphrase);
      return null;
    });
  }
}
