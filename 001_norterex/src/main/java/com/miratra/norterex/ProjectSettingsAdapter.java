/*
 * Connects clone, push, sync and stash interfaces to application settings held in AppContext. Most
 * methods read or write the action settings under the app model. The four compare getters all hand
 * out the same compare manager. gitSettings is fetched once in the constructor, while create and
 * getGlobalStashSettings ask context for the app model again on each call.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BranchStateStore;
import norterex.CloneListener;
import norterex.AppModel;
import norterex.PathConflictResolver;
import norterex.ContentMerger;
import norterex.DiffService;
import norterex.ExternalDiffSupport;
import norterex.GlobalStashSettingsProvider;
import norterex.PushModelFactory;
import norterex.PushSettings;
import norterex.PushTargetModel;
import norterex.RepoPaths;
import norterex.StashOptions;
import norterex.SyncSettings;

public final class ProjectSettingsAdapter implements CloneListener, PushModelFactory, SyncSettings, GlobalStashSettingsProvider {

    private final AppModel gitSettings;
    private final AppContext context;

    public ProjectSettingsAdapter(@NotNull AppContext context) {
        this.context = context;
        // Cached once, so isAutoSync, isPushFirst, setPushFirst and getPreferencesStore use the
        // app model that existed at construction.
        this.gitSettings = context.getAppModel();
    }

    @Override
    @NotNull
    public PushTargetModel create(@Nullable RepoPaths paths) {
        // A repository with paths gets its own push settings. A null paths falls back to the
        // application's default credentials, which are PushSettings too.
        PushSettings settings = paths != null ? context.getRepoSettingsFor(paths).getPushSettings() : context.getAppModel().getDefaultCredentials();
        return new PushTargetModel(settings, gitSettings.getSettings().getActionSettings());
    }

    @Override
    public StashOptions getGlobalStashSettings() {
        return context.getAppModel().getSettings().getActionSettings().getStashOptions();
    }

    @Override
    public boolean isAutoSync() {
        // A sync pushes like a push does, so it follows the push-tags option.
        return gitSettings.getSettings().getActionSettings().isPushTags();
    }

    @Override
    public boolean isPushFirst() {
        // Reads the same flag that setPushFirst writes, so a value set there is returned here.
        return gitSettings.getSettings().getActionSettings().isSyncPushBeforePull();
    }

    @Override
    public void setPushFirst(boolean pushFirst) {
        gitSettings.getSettings().getActionSettings().setSyncPushBeforePull(pushFirst);
    }

    /**
     * The branch state store reads the Git settings object that isAutoSync and isPushFirst read:
     * branch state counts as ready when tracking is always configured.
     */
    @Override
    public BranchStateStore getPreferencesStore() {
        // The method reference binds the action settings object that exists when this method is
        // called. Each later query then reads isAlwaysConfigureTracking live on that object.
        return gitSettings.getSettings().getActionSettings()::isAlwaysConfigureTracking;
    }

    @NotNull
    public DiffService getDiffService() {
        // This getter and the three below it return the same compare manager, seen through
        // different interfaces.
        return context.getCompareManager();
    }

    @NotNull
    public PathConflictResolver getConflictResolver() {
        return context.getCompareManager();
    }

    @NotNull
    public ContentMerger getContentMerger() {
        return context.getCompareManager();
    }

    @NotNull
    public ExternalDiffSupport getExternalDiffSupport() {
        return context.getCompareManager();
    }
}
