/*
 * Holds the Standard window's action settings from two sources. Per-action option properties are
 * read once into static fields when the class loads, and the advanced and
 * finishFeatureDeleteBranch flags come from std.yml in the given directory. Each action check
 * needs both the instance's advancedOn, captured from the std.yml advanced flag at construction,
 * and the matching static option to be true. setAdvanced changes isAdvanced at once but leaves
 * this instance's action checks as they were.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StandardActionsSettings
    extends ConfigStore {
    /**
     * Read first because every option below except tagOption passes it to getIfEnabled. This is
     * the property-based advanced flag, separate from the std.yml one held in advancedProp.
     */
    private static final boolean advanced = new AdvancedActionsOption().getValueSynchronized();
    private static final boolean branchOption = new BranchActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean commitOption = new CommitActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean stashOption = new StashActionOption().getIfEnabled(StandardActionsSettings.advanced);
    /**
     * Read without passing the advanced gate, unlike the fields around it.
     */
    private static final boolean tagOption = new TagActionOption().getValueSynchronized();
    private static final boolean fetchOption = new FetchActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean pullOption = new PullActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean pushOption = new PushActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean rebaseOption = new RebaseActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean ignoreOption = new IgnoreActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean indexEditorOption = new IndexEditorActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean lfsOption = new LfsActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean mergeOption = new MergeActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean modifyHistoryOption = new ModifyHistoryOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean pushUpToOption = new PushUpToOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean resetOption = new ResetActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean revertOption = new RevertActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean submoduleOption = new SubmoduleActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean debugOption = new DebugActionOption().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean editConfigOption = new AdvancedEditConfigProp().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean worktreeOption = new AdvancedWorktreeProp().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean cleanOption = new AdvancedCleanProp().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean gcOption = new AdvancedGcProp().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean fileStatesOption = new AdvancedFileStatesProp().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean bisectOption = new AdvancedBisectProp().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean compareWithWtOption = new AdvancedCompareWithWtProp().getIfEnabled(StandardActionsSettings.advanced);
    private static final boolean helpFindOption = new AdvancedHelpFindProp().getIfEnabled(StandardActionsSettings.advanced);
    /**
     * A snapshot of advancedProp taken in the constructor. All action checks use this snapshot,
     * not the live value.
     */
    private final boolean advancedOn;
    private final BooleanSetting advancedProp;
    private final BooleanSetting finishDeleteBranch;

    /**
     * Settings are stored in std.yml directly inside baseDir.
     */
    public static StandardActionsSettings create(@NotNull Path baseDir, SettingsDirtyListener listener, @NotNull Set changeSet) {
        return new StandardActionsSettings(baseDir.resolve("std.yml"), listener, changeSet);
    }

    private StandardActionsSettings(Path file, SettingsDirtyListener listener, Set changeSet) {
        super(file, listener, null, changeSet);
        this.advancedProp = new BooleanSetting("advanced", true, this.root);
        // Must follow the creation of advancedProp, since it reads that setting's value at this
        // moment.
        this.advancedOn = this.advancedProp.get();
        this.finishDeleteBranch = new BooleanSetting("finishFeatureDeleteBranch", true, this.root);
    }

    /**
     * Returns the live advanced value, unlike advancedOn, which is the value at construction.
     */
    public boolean isAdvanced() {
        return this.advancedProp.get();
    }

    public void setAdvanced(boolean value) {
        this.advancedProp.set(value);
    }

    public boolean isBranchOptionEnabled() {
        // For example, advancedOn true with branchOption false gives false, and advancedOn false
        // gives false whatever the option is.
        return this.advancedOn && StandardActionsSettings.branchOption;
    }

    public boolean isCommitOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.commitOption;
    }

    public boolean isStashOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.stashOption;
    }

    public boolean isTagOptionEnabled() {
        // Still requires advancedOn, even though tagOption itself was read without the advanced
        // gate.
        return this.advancedOn && StandardActionsSettings.tagOption;
    }

    public boolean isFetchOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.fetchOption;
    }

    public boolean isPullOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.pullOption;
    }

    public boolean isPushOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.pushOption;
    }

    public boolean isRebaseOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.rebaseOption;
    }

    public boolean isIgnoreOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.ignoreOption;
    }

    public boolean isIndexEditorOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.indexEditorOption;
    }

    public boolean isLfsOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.lfsOption;
    }

    public boolean isMergeOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.mergeOption;
    }

    public boolean isModifyHistoryOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.modifyHistoryOption;
    }

    public boolean isPushUpToOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.pushUpToOption;
    }

    public boolean isResetOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.resetOption;
    }

    public boolean isRevertOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.revertOption;
    }

    public boolean isSubmoduleOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.submoduleOption;
    }

    public boolean isDebugFlag() {
        // Reads a static of MainMenuFactory rather than this store, and does not depend on
        // advancedOn.
        return MainMenuFactory.unstageAllEnabled;
    }

    public boolean isDebugFlagC() {
        // Like isDebugFlag, this comes from MainMenuFactory and ignores advancedOn.
        return MainMenuFactory.historyActionsEnabled;
    }

    public boolean isDebugOptionEnabled() {
        return this.advancedOn && StandardActionsSettings.debugOption;
    }

    public boolean isEditCommitEnabled() {
        // Backed by editConfigOption, read from AdvancedEditConfigProp.
        return this.advancedOn && StandardActionsSettings.editConfigOption;
    }

    public boolean isExportEnabled() {
        // Backed by worktreeOption, read from AdvancedWorktreeProp.
        return this.advancedOn && StandardActionsSettings.worktreeOption;
    }

    public boolean isFetchEnabled() {
        // Backed by cleanOption, read from AdvancedCleanProp.
        return this.advancedOn && StandardActionsSettings.cleanOption;
    }

    public boolean isLocalGcEnabled() {
        // Backed by gcOption, read from AdvancedGcProp.
        return this.advancedOn && StandardActionsSettings.gcOption;
    }

    public boolean isStageEnabled() {
        // Backed by fileStatesOption, read from AdvancedFileStatesProp.
        return this.advancedOn && StandardActionsSettings.fileStatesOption;
    }

    public boolean isFlowEnabled() {
        // Backed by bisectOption, read from AdvancedBisectProp.
        return this.advancedOn && StandardActionsSettings.bisectOption;
    }

    public boolean isCompareEnabled() {
        // Backed by compareWithWtOption, read from AdvancedCompareWithWtProp.
        return this.advancedOn && StandardActionsSettings.compareWithWtOption;
    }

    public boolean isHistoryEnabled() {
        // Backed by helpFindOption, read from AdvancedHelpFindProp.
        return this.advancedOn && StandardActionsSettings.helpFindOption;
    }

    public boolean isFinishDeleteBranch() {
        // Reads the live std.yml value on every call and is not gated by advancedOn, unlike the
        // action checks.
        return this.finishDeleteBranch.get();
    }

    public void setFinishDeleteBranch(boolean value) {
        this.finishDeleteBranch.set(value);
    }
}
