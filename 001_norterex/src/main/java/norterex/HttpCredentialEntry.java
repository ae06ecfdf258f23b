/*
 * Presents one stored HTTP password as a CredentialEntry, showing the remote id as the URL and the
 * user name as the detail, and removes it from the owning store.
 */
package norterex;

class HttpCredentialEntry implements CredentialEntry {

  final CredentialFileStore owner;
  final StoredHttpPassword httpPassword;

  HttpCredentialEntry(CredentialFileStore owner, StoredHttpPassword httpPassword) {
    this.owner = owner;
    this.httpPassword = httpPassword;
  }

  @Override
  public String getToolName() {
    return "Git";
  }

  @Override
  public String getUrl() {
    return httpPassword.getRemoteId();
  }

  @Override
  public String getDetails() {
    String user = httpPassword.getUserName();
    // Null when no user name is stored.
    return user != null ? "user: " + user : null;
  }

  @Override
  public void remove() {
    ((LockedContainer) owner.root).write(() -> {
      owner.httpPasswords.remove(httpPassword);

      PrefsNode httpNode = httpPassword.getSettings();
      if (httpNode != null) {
        owner.askedPasswordStore.remove(httpNode);
        httpPassword.setSettings(null);
      }

      return null;
    });
  }

  @Override
  public CredentialHolder getPassphrase() {
    return httpPassword.getPasswordHolder();
  }
}
