package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * License-related state kept in the preferences.
 */
public final class LicenseState {

  private final PrefsNode store;

  private long lastCheckTime;

  @Nullable
  private String uid;

  public LicenseState(@NotNull PrefsNode prefs) {
    store = prefs;

    // Falls back to 0, the field's default, when no check has ever been recorded.
    lastCheckTime = store.getLong("lLCT", lastCheckTime);
    uid = store.getString("uid", null);

    // Removes keys that are no longer read, so old values do not linger in the preferences.
    store.remove("eUT");
    store.remove("nRT");
    store.remove("ePP");
    store.remove("eV");
  }

  /**
   * Returns the stored UID, or null if none is set.
   */
  @Nullable
  public String getUid() {
    return uid;
  }

  /**
   * Sets the UID and stores it in the preferences.
   */
  public void setUid(String uid) {
    this.uid = uid;
    if (store != null) {
      store.putString("uid", uid);
    }
  }

  /**
   * Returns the time of the last recorded check in milliseconds.
   */
  public long getLastCheckTime() {
    return lastCheckTime;
  }

  /**
   * Updates both the field and the preferences so the value survives a restart.
   */
  public void recordCheckTime() {
    this.lastCheckTime = System.currentTimeMillis();
    store.putLong("lLCT", lastCheckTime);
  }
}
