/*
 * Settings the sync action reads: the auto-sync flag, the writable push-first order and a
 * preferences store.
 */
package norterex;

public interface SyncSettings {
  boolean isAutoSync();

  boolean isPushFirst();

  void setPushFirst(boolean value);

  BranchStateStore getPreferencesStore();
}
