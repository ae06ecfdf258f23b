/*
 * Holds update-check preferences backed by a PrefsNode: mode, channel selection, upgrade and
 * preview flags, and the time and build of the last check. Values are loaded once in the
 * constructor, and each setter updates its field and writes the store; selected channels are
 * instead read from the store group on every call. isRecentlyChecked and recordCheck are
 * synchronized, so they read and write the time and build pair together.
 */
package norterex;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains global settings for the automatic update check and the date/build number of the last check.
 */
public final class UpdateSettings {
  private static boolean defaultPreviewCheck;

  private final PrefsNode store;
  private final PrefsGroup channels;
  private @Nullable Integer checkedBuild;
  private @Nullable Date prevCheckTime;
  private UpdateAction mode;
  private final @NotNull ChannelSet allChannels;
  private boolean upgradeInstallation;
  private boolean previewAlwaysCheckForLatestBuild;
  private int channelSelectionVersion;

  public UpdateSettings(@NotNull PrefsNode store, @NotNull ChannelSet allChannels) {
    this.mode = UpdateAction.DOWNLOAD;
    this.previewAlwaysCheckForLatestBuild = defaultPreviewCheck;
    this.store = store;
    // The DOWNLOAD value set just above is passed as the default for the stored mode.
    this.mode = (UpdateAction) ConfigUtils.getEnum("mode", this.mode, UpdateAction.class, store);
    this.allChannels = allChannels;
    // Any stored "enabled" key is deleted on every construction.
    store.remove("enabled");
    this.prevCheckTime = ConfigUtils.getDate("prevCheckTime", store);
    this.checkedBuild = ConfigUtils.getInteger("checkedBuild", store);
    this.upgradeInstallation = store.getBoolean("upgradeInstallation", false);
    this.previewAlwaysCheckForLatestBuild = store.getBoolean("previewAlwaysCheckForLatestBuild", this.previewAlwaysCheckForLatestBuild);
    this.channels = store.getOrAddGroup("channels");
    this.channelSelectionVersion = store.getInt("channelSelectionVersion", 0);
  }

  public @NotNull UpdateAction getMode() {
    // Falls back to DOWNLOAD if the field is null.
    if (mode == null) {
      mode = UpdateAction.DOWNLOAD;
    }
    return mode;
  }

  public void setMode(@NotNull UpdateAction mode) {
    this.mode = mode;
    if (store != null) ConfigUtils.putEnum("mode", mode, store);
  }

  public synchronized boolean isRecentlyChecked(@NotNull UpdateInfo version) {
    if (prevCheckTime != null && checkedBuild != null && Objects.equals(checkedBuild, version.getBuildNumber())) {
      // a check of the same build counts as recent for 4 hours if downloadable, else for 23 hours
      int hours = version.isDownloadable() ? 4 : 23;
      return prevCheckTime.getTime() + (hours * (60 * 60 * 1000L)) > System.currentTimeMillis();
    } else {
      return false;
    }
  }

  public @Nullable Date getPrevCheckTime() {
    return prevCheckTime;
  }

  public synchronized void recordCheck(@NotNull UpdateInfo version) {
    prevCheckTime = new Date();
    checkedBuild = version.getBuildNumber();
    if (this.store != null) {
      // Both keys are written inside one store.write call.
      this.store.write(() -> {
        ConfigUtils.putDate("prevCheckTime", prevCheckTime, store);
        ConfigUtils.putInteger("checkedBuild", checkedBuild, store);
        return null;
      });
    }
  }

  public boolean isUpgradeInstallation() {
    return upgradeInstallation;
  }

  public void setUpgradeInstallation(boolean upgradeInstallation) {
    this.upgradeInstallation = upgradeInstallation;
    if (store != null) store.putBoolean("upgradeInstallation", upgradeInstallation);
  }

  public boolean isPreviewAlwaysCheck() {
    return previewAlwaysCheckForLatestBuild;
  }

  public void setPreviewAlwaysCheck(boolean previewAlwaysCheck) {
    this.previewAlwaysCheckForLatestBuild = previewAlwaysCheck;
    if (store != null) store.putBoolean("previewAlwaysCheckForLatestBuild", previewAlwaysCheck);
  }

  public ChannelSet getSelectedChannels() {
    HashSet selected = new HashSet(ConfigUtils.readValues(channels));
    // Ids come from the stored group; the result keeps allChannels order and ignores stored ids
    // that are not among allChannels.
    return new ChannelSet(allChannels.getChannels().stream().filter(it -> selected.contains(it.getId())).toList());
  }

  public void setSelectedChannels(ChannelSet selected) {
    // Only the store is updated, with ids sorted; the next getSelectedChannels reads them back.
    ConfigUtils.writeValues(selected.getChannels().stream().map(it -> it.getId()).sorted().toList(), channels);
  }

  public int getChannelSelectionVersion() {
    return channelSelectionVersion;
  }

  public void setChannelSelectionVersion(int channelSelectionVersion) {
    this.channelSelectionVersion = channelSelectionVersion;
    if (store != null) store.putInt("channelSelectionVersion", channelSelectionVersion);
  }
}
