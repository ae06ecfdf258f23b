/*
 * Implements the Ignore action for working-tree entries. If a single tree row is selected, runFor
 * opens a directory confirmation for it. Otherwise runFor opens the ignore dialog for all matching
 * entries and passes two flags: whether any entry is in a state other than untracked, and whether
 * any entry is in one of the directoryKinds states. isAvailableFor and isEnabledFor decide when
 * the action is shown and when it can be used. buildPatternMap turns a chosen rule and location
 * into per-folder maps from name to rule.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IgnoreCommand extends RepositoryActionBase {
    /**
     * Every work-tree state except untracked. If any selected entry is in one of these states, the
     * dialog's OK button reads 'Remove & Ignore'.
     */
    private static final Set fileKinds = WorkTreeFileStatus.without(WorkTreeFileStatus.ALL_STATES, WorkTreeFileStatus.UNTRACKED);
    /**
     * If an entry is also in one of these three states, the dialog shows its discard-changes
     * prompt before continuing.
     */
    private static final Set directoryKinds = Set.of(WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.ASSUMED_MODIFIED);
    /**
     * The shared 'ignore.supportTrackedDir' setting. It is off by default, so tracked rows can be
     * ignored only after it is turned on.
     */
    private static final BooleanProperty trackedDirProp = new TrackedDirIgnoreProp();

    /**
     * Opens the dialog with both flags false, so there is no removal label and no discard prompt.
     * IgnoreFilesConfirmHandler receives the result.
     */
    public static void openIgnoreDialog(Collection collection, CommandContext commandContext, ActionOptions options, ShellScope shell) {
        IgnoreDialog ignoreDialog = new IgnoreDialog(collection, false, false, options, shell);
        ignoreDialog.show(new IgnoreFilesConfirmHandler(ignoreDialog, collection, commandContext));
    }

    /**
     * Shows a directory confirmation that uses the entry's name text.
     * IgnoreDirectoryConfirmHandler receives the answer.
     */
    public static void openPatternDialog(TaskContext changeSide, Preferences preferences, CommandContext commandContext, ShellScope shell) {
        String name = changeSide.getRefNameText();
        IgnoreDirectoryConfirm confirm = new IgnoreDirectoryConfirm(name, preferences, shell);
        confirm.show(new IgnoreDirectoryConfirmHandler(confirm, changeSide, name, commandContext));
    }

    public IgnoreCommand(ActionContext2 actionContext, ActionOptions options) {
        super(actionContext, options);
    }

    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext ctx) {
        if (ctx == null) {
            throwNullArgument(0);
        }
        // Any selected entry enables the action at once. The single tree row decides only when
        // there are no entries.
        if (ctx.getEntries().isNotEmpty()) {
            return true;
        }
        var row = ctx.getSelection().single();
        // No row, or a row for a missing item, disables the action. Untracked rows are always
        // enabled, tracked rows only when the setting is on, and any other status is disabled.
        if (row == null || row.getKey2() == FileStatus.MISSING) {
            return false;
        }
        FileStatus status = row.getKey2();
        if (status == FileStatus.UNTRACKED) {
            return true;
        }
        return status == FileStatus.TRACKED && trackedDirProp.getValueSynchronized();
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext ctx) {
        if (ctx == null) {
            throwNullArgument(1);
        }
        ShellScope shell = repositoryModel.getShellScope();
        var diffRow = ctx.getSelection().single();
        // A single tree row takes precedence over the entries here and goes to the directory
        // confirmation instead of the ignore dialog.
        if (diffRow != null) {
            openPatternDialog(diffRow.getTarget(), repositorySettings.getPreferences(), repositoryModel.getCommandContext(), shell);
            return;
        }
        EntryCollection entries = ctx.getEntries();
        Collection collection = entries.getAllMatching();
        boolean filterIgnore = entries.hasAnyWorkTreeStatus(fileKinds);
        // True only when some entry is not untracked and some entry is in directoryKinds. For
        // example, an untracked file plus a modified file gives true for both flags.
        boolean hasChangedFiles = filterIgnore && entries.hasAnyWorkTreeStatus(directoryKinds);
        IgnoreDialog ignoreDialog = new IgnoreDialog(collection, filterIgnore, hasChangedFiles, repositorySettings, repositoryModel.getShellScope());
        ignoreDialog.show(new IgnoreEntriesConfirmHandler(this, ignoreDialog, collection));
    }

    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext ctx) {
        if (ctx == null) {
            throwNullArgument(2);
        }

        var diffRow = ctx.getSelection().single();
        if (diffRow != null) {
            return diffRow.getKey2() == FileStatus.UNTRACKED
                    || (diffRow.getKey2() == FileStatus.TRACKED && trackedDirProp.getValueSynchronized());
        }

        EntryCollection entries = ctx.getEntries();
        // A linked entry normally hides the action, but it stays available when the first entry is
        // a nested root.
        if (entries.hasLinkedEntry() && entries.getFirstStatus() == WorkingTreeStatus.NESTED_ROOT) {
            return true;
        }

        return (entries.isNotEmpty()) && (!entries.hasLinkedEntry());
    }

    static void addIgnoreItem(IgnoreWriter writer, CommandContext commandContext) {
        // Runs the writer through the command context under the operation name 'Ignore'.
        commandContext.run(writer, new OperationName("Ignore"));
    }

    /**
     * Groups the files by folder into a map from folder to a map of file name to rule. A non-null
     * pattern is stored for every file. Without one, each file gets a literal rule for its own
     * name: the canonical name when the location is root-based, otherwise the name with a leading
     * slash. For example, two files in one folder with the pattern '*.log' give one folder entry
     * that maps both names to that rule.
     */
    static Map buildPatternMap(@Nullable IgnoreRule pattern, @NotNull IgnoreLocation location, Collection collection) {
        if (location == null) {
            throwNullArgument(3);
        }

        Map patterns = new HashMap();
        for (Iterator i = collection.iterator(); i.hasNext(); ) {
            TaskContext file = (TaskContext) i.next();
            RepoPaths folder = file.getLocation();
            Map filePatterns = (Map) patterns.get(folder);
            // The inner map is created the first time a folder is seen, so each folder appears
            // once even though the pattern branch returns early.
            if (filePatterns == null) {
                filePatterns = new HashMap();
                patterns.put(folder, filePatterns);
            }
            if (pattern != null) {
                filePatterns.put(file.getRefName(), pattern);
                continue;
            }
            try {
                String realPattern = location.rootBased ? file.getCanonicalName() :
                        "/" + file.getRefNameText();
                IgnoreRule rule = IgnoreRule.literal(realPattern);
                filePatterns.put(file.getRefName(), rule);
            } catch (GitException ex) {
                throw new BugException(ex);
            }
        }
        return patterns;
    }

    private static void throwNullArgument(int index) {
        Object[] params = new Object[1];
        switch (index) {
            case 3:
                params[0] = "1";
                break;
            default:
                params[0] = "0";
        }
        String msg = String.format("Argument %s for @NotNull parameter must not be null", params);
        throw new IllegalArgumentException(msg);
    }
}
