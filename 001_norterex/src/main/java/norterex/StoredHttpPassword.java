/*
 * HTTP password entry keyed by a remote id, holding a user name, a lazily obtained password holder
 * and an accepted flag. Entries are created fresh or loaded from a preferences node,
 * onSettingsAttached writes the id, user name and password into the node, and the accessors are
 * synchronized.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoredHttpPassword extends PasswordBinding {

  @NotNull
  private final String remoteId;
  @Nullable
  private String userName;
  @Nullable
  private CredentialHolder password;
  private boolean accepted;

  public static StoredHttpPassword create(String remoteId, PasswordStore passwordSettings) {
    final StoredHttpPassword entry = new StoredHttpPassword(remoteId, passwordSettings);
    // New entries start accepted; in the shown code only onPasswordAccepted and the login dialog
    // change the flag.
    entry.accepted = true;
    return entry;
  }

  @Nullable
  public static StoredHttpPassword load(PrefsNode passwordSettings, PasswordStore settings) {
    final String remoteId = passwordSettings.getString("remoteId", null);
    // A node without remoteId yields null instead of an entry.
    if (remoteId == null) {
      return null;
    }
    return new StoredHttpPassword(passwordSettings, settings, remoteId);
  }

  private StoredHttpPassword(@NotNull String remoteId, PasswordStore passwordStore) {
    super(passwordStore);
    this.remoteId = remoteId;
  }

  private StoredHttpPassword(@NotNull PrefsNode settings, @NotNull PasswordStore passwordStore, @NotNull String remoteId) {
    super(settings, passwordStore);
    this.remoteId = remoteId;
    userName = settings.getString("username", null);
    password = loadEntry("password");
    // The accepted flag is not persisted, so every loaded entry starts accepted again.
    accepted = true;
  }

  @Override
  protected void onSettingsAttached(PrefsNode settings) {
    settings.putString("remoteId", remoteId);
    ConfigUtils.putString("username", userName, settings);
    saveEntry(settings, "password", password);
  }

  @NotNull
  public synchronized String getRemoteId() {
    return remoteId;
  }

  public synchronized boolean hasPassword() {
    return this.password != null;
  }

  public synchronized boolean isAccepted() {
    return accepted;
  }

  public synchronized void setAccepted(boolean accepted) {
    this.accepted = accepted;
  }

  @Nullable
  public synchronized String getUserName() {
    return userName;
  }

  public synchronized void setUserName(@Nullable String userName) {
    this.userName = userName;
    // Once settings are attached the user name is written through at once; before that
    // onSettingsAttached writes it.
    if (this.settings != null) {
      ConfigUtils.putString("username", userName, this.settings);
    }
  }

  @NotNull
  public synchronized CredentialHolder getPasswordHolder() {
    // The field is replaced by whatever getOrCreateEntry returns, so hasPassword can turn true
    // after this call.
    password = getOrCreateEntry("password", password);
    return password;
  }
}
