/*
 * Wraps a PrefsNode of Git preferences: option groups get their own child nodes, and each flag
 * becomes a BooleanSetting with its default value. The flags are exposed through several
 * interfaces whose method names differ from the setting keys. The history rewrite policy is cached
 * in a field and written back only when it changes. Every other setter goes through its
 * BooleanSetting.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;

public final class GitSettings implements ChangeChecker, GitOptions, ExtendedRepository, IgnoreFactory, ScopeProvider, RefreshSettings {
    /**
     * Static, so one property instance is shared by every GitSettings.
     */
    private static final BooleanProperty forcedPushProp = new ForcedPushConfirmationProp();
    private final PrefsNode config;
    private final GcIntervalSettings cleanupOptions;
    private final CommitSettings commitOptions;
    private final CompareSettings compareOptions;
    private final ConflictSolverPreferences conflictSolverOptions;
    private final StashOptions stashOptions;
    private final BooleanSetting alwaysConfigureTracking;
    private final BooleanSetting pushTags;
    private final BooleanSetting syncPushBeforePull;
    private final BooleanSetting refreshRenameDetection;
    private final BooleanSetting refreshRenameDetectionUntrackedMissing;
    private final BooleanSetting refreshRenameDetectionWarnings;
    private final BooleanSetting refreshInspectEols;
    private final BooleanSetting backgroundRefreshing;
    private final BooleanSetting backgroundScan;
    private final BooleanSetting backgroundPoll;
    private final BooleanSetting backgroundFetchClosed;
    private final BooleanSetting backgroundFetchOpen;
    private final BooleanSetting checkoutWarnAboutSubmoduleChanges;
    private final BooleanSetting doubleClickStage;
    /**
     * Not final: setHistoryPolicy replaces it and keeps the config in step.
     */
    private HistoryRewritePolicy historyPolicy;

    public GitSettings(@NotNull PrefsNode config) {
        this.config = config;
        // Each option group gets its own child node, so their keys stay separate from the flags
        // below.
        this.cleanupOptions = new GcIntervalSettings(config.getOrAddChild("cleanup"));
        this.commitOptions = new CommitSettings(config.getOrAddChild("commit"));
        this.compareOptions = new CompareSettings(config.getOrAddChild("compare"));
        this.conflictSolverOptions = new ConflictSolverPreferences(config.getOrAddChild("conflictSolver"));
        this.stashOptions = new StashOptions(config.getOrAddChild("stash"));
        this.alwaysConfigureTracking = new BooleanSetting("alwaysConfigureTracking", true, config);
        // Read once here; getHistoryPolicy returns this cached value afterwards.
        this.historyPolicy = HistoryRewritePolicy.fromConfig(config);
        this.pushTags = new BooleanSetting("pushTags", false, config);
        this.syncPushBeforePull = new BooleanSetting("syncPushBeforePull", true, config);
        this.refreshRenameDetection = new BooleanSetting("refreshRenameDetection", true, config);
        this.refreshRenameDetectionUntrackedMissing = new BooleanSetting("refreshRenameDetectionUntrackedMissing", true, config);
        this.refreshRenameDetectionWarnings = new BooleanSetting("refreshRenameDetectionWarnings", true, config);
        this.refreshInspectEols = new BooleanSetting("refreshInspectEols", false, config);
        this.backgroundRefreshing = new BooleanSetting("backgroundRefreshing", true, config);
        // Background scanning defaults to off on Linux and on elsewhere.
        this.backgroundScan = new BooleanSetting("backgroundScan", !Platform2.isLinux(), config);
        this.backgroundPoll = new BooleanSetting("backgroundPoll", true, config);
        this.backgroundFetchClosed = new BooleanSetting("backgroundFetchClosed", false, config);
        this.backgroundFetchOpen = new BooleanSetting("backgroundFetchOpen", false, config);
        this.checkoutWarnAboutSubmoduleChanges = new BooleanSetting("checkoutWarnAboutSubmoduleChanges", true, config);
        this.doubleClickStage = new BooleanSetting("doubleClickStage", false, config);
        // Dropped from the config on every construction.
        config.remove("initCommitMessage");
    }

    @Override
    @NotNull
    public CommitLookupResult create(boolean remoteTarget) {
        // NONE gives (false, false). ONLY_FEATURE_BRANCHES with remoteTarget false also gives
        // (false, false). Otherwise rewriting is allowed: a non-remote target under ALL is always
        // forced, and a remote target takes force from the shared property.
        if(this.historyPolicy == HistoryRewritePolicy.NONE) {
            return new CommitLookupResult(false, false);
        } else if(this.historyPolicy == HistoryRewritePolicy.ONLY_FEATURE_BRANCHES && !remoteTarget) {
            return new CommitLookupResult(false, false);
        } else {
            boolean force = !remoteTarget || forcedPushProp.getValueSynchronized();
            return new CommitLookupResult(true, force);
        }
    }

    @Override
    public boolean canFetch() {
        // Backed by the backgroundPoll setting.
        return this.backgroundPoll.get();
    }

    public void setBackgroundPoll(boolean background) {
        this.backgroundPoll.set(background);
    }

    @Override
    public boolean canPull() {
        // Backed by the backgroundFetchClosed setting.
        return this.backgroundFetchClosed.get();
    }

    public void setBackgroundFetchClosed(boolean backgroundFetchClosed) {
        this.backgroundFetchClosed.set(backgroundFetchClosed);
    }

    @Override
    public boolean canMerge() {
        // Backed by the backgroundFetchOpen setting.
        return this.backgroundFetchOpen.get();
    }

    public void setBackgroundFetchOpen(boolean backgroundFetchOpen) {
        this.backgroundFetchOpen.set(backgroundFetchOpen);
    }

    @Override
    public boolean isEnabled() {
        // Backed by the backgroundScan setting, whose default depends on the platform.
        return this.backgroundScan.get();
    }

    public void setBackgroundScan(boolean backgroundScan) {
        this.backgroundScan.set(backgroundScan);
    }

    @Override
    public boolean isCommitEnabled() {
        // Commit is enabled exactly when the commit options are not in untracked mode.
        return !this.commitOptions.isUntracked();
    }

    @Override
    public boolean isBackgroundRefresh() {
        // Reads the same setting as isBackgroundRefreshing.
        return this.backgroundRefreshing.get();
    }

    @Override
    @NotNull
    public RenameDetectionSettings getScope() {
        // Detection off gives mode off. When on, the second flag picks untrackedMissing (true) or
        // addedRemoved (false). Each call returns a new object.
        if(this.refreshRenameDetection.get()) {
            return this.refreshRenameDetectionUntrackedMissing.get()?new RenameDetectionSettings(RenameDetectionMode.untrackedMissing):new RenameDetectionSettings(RenameDetectionMode.addedRemoved);
        } else {
            return new RenameDetectionSettings(RenameDetectionMode.off);
        }
    }

    @Override
    public boolean isActive() {
        // Reads the same setting as isInspectEols.
        return this.refreshInspectEols.get();
    }

    @Override
    public boolean hasLocalChanges() {
        // Backed by the checkoutWarnAboutSubmoduleChanges setting.
        return this.checkoutWarnAboutSubmoduleChanges.get();
    }

    public void setCheckoutWarnAboutSubmoduleChanges(boolean checkoutWarnAboutSubmoduleChanges) {
        this.checkoutWarnAboutSubmoduleChanges.set(checkoutWarnAboutSubmoduleChanges);
    }

    public HistoryRewritePolicy getHistoryPolicy() {
        return this.historyPolicy;
    }

    public void setHistoryPolicy(@NotNull HistoryRewritePolicy historyPolicy) {
        // Setting the current policy again does not write to the config.
        if(historyPolicy != this.historyPolicy) {
            this.historyPolicy = historyPolicy;
            HistoryRewritePolicy.storeToConfig(historyPolicy, this.config);
        }
    }

    @NotNull
    public GcIntervalSettings getCleanupOptions() {
        return this.cleanupOptions;
    }

    @NotNull
    public StashOptions getStashOptions() {
        return this.stashOptions;
    }

    @NotNull
    public CompareSettings getCompareSettings() {
        return this.compareOptions;
    }

    @NotNull
    public ConflictSolverPreferences getConflictSolverSettings() {
        return this.conflictSolverOptions;
    }

    @NotNull
    public Capabilities getBackgroundFetchSettings() {
        // Returns this instance itself, so the background fetch methods above answer through it.
        return this;
    }

    public boolean isAlwaysConfigureTracking() {
        // Defaults to true when the key is absent.
        return this.alwaysConfigureTracking.get();
    }

    public void setAlwaysConfigureTracking(boolean alwaysConfigureTracking) {
        this.alwaysConfigureTracking.set(alwaysConfigureTracking);
    }

    public boolean isPushTags() {
        // Defaults to false.
        return this.pushTags.get();
    }

    public void setPushTags(boolean pushTags) {
        this.pushTags.set(pushTags);
    }

    public boolean isSyncPushBeforePull() {
        // Defaults to true.
        return this.syncPushBeforePull.get();
    }

    public void setSyncPushBeforePull(boolean syncPushBeforePull) {
        this.syncPushBeforePull.set(syncPushBeforePull);
    }

    @NotNull
    public CommitSettings getCommitOptions() {
        return this.commitOptions;
    }

    public boolean isRefreshRenameDetection() {
        // Turning this off makes getScope return mode off, whatever the untracked-missing flag
        // says.
        return this.refreshRenameDetection.get();
    }

    public void setRefreshRenameDetection(boolean refreshRenameDetection) {
        this.refreshRenameDetection.set(refreshRenameDetection);
    }

    public boolean isRefreshRenameDetectionUntrackedMissing() {
        // Only consulted by getScope while rename detection is on.
        return this.refreshRenameDetectionUntrackedMissing.get();
    }

    public void setRefreshRenameDetectionUntrackedMissing(boolean refreshRenameDetectionUntrackedMissing) {
        this.refreshRenameDetectionUntrackedMissing.set(refreshRenameDetectionUntrackedMissing);
    }

    public boolean isRefreshRenameDetectionWarnings() {
        return this.refreshRenameDetectionWarnings.get();
    }

    public void setRefreshRenameDetectionWarnings(boolean refreshRenameDetectionWarnings) {
        this.refreshRenameDetectionWarnings.set(refreshRenameDetectionWarnings);
    }

    public boolean isInspectEols() {
        // Defaults to false.
        return this.refreshInspectEols.get();
    }

    public void setRefreshInspectEols(boolean refreshInspectEols) {
        this.refreshInspectEols.set(refreshInspectEols);
    }

    public boolean isBackgroundRefreshing() {
        return this.backgroundRefreshing.get();
    }

    public void setBackgroundRefreshing(boolean backgroundRefreshing) {
        this.backgroundRefreshing.set(backgroundRefreshing);
    }

    public boolean isDoubleClickStage() {
        // Defaults to false.
        return this.doubleClickStage.get();
    }

    public void setDoubleClickStage(boolean doubleClickStage) {
        this.doubleClickStage.set(doubleClickStage);
    }
}
