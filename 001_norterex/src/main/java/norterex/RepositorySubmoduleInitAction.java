/*
 * Decides when the "initialize submodule" action is enabled and, when run, picks one of two paths.
 * If the single selection is a named entry with a path target in a valid repository, every
 * submodule of that repository is initialized through an options dialog and a job. Otherwise the
 * single detailed entry must have an actionable working-tree status, and only that submodule is
 * handled. For that one submodule, an entry that is already initialized, active and has a
 * configured URL is updated directly. Any other entry first gets a URL dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositorySubmoduleInitAction extends RepositoryActionBase {
    /**
     * Passed on unchanged to every dialog job and operation started here.
     */
    private final MenuItemNamer settings;

    public RepositorySubmoduleInitAction(ActionContext2 context, ActionOptions listener, @NotNull MenuItemNamer settings) {
        super(context, listener);
        this.settings = settings;
    }

    /**
     * The detailed entry is tested first, but runFor tests the named selection first, so a context
     * matching both is enabled because of its status and then runs the initialize-all path.
     */
    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        // Without a branch in the selected repository the action is never enabled, whatever is
        // selected.
        if (!RepositoryActionBase.hasBranch(context.getRepositoryOrNull())) {
            return false;
        } else {
            DetailedEntry detailedEntry = context.getSelectedEntries().single();
            if (detailedEntry != null) {
                return isStatusActionable(detailedEntry.getStatus());
            } else {
                NamedEntry entry = context.getSelection().single();
                if (entry == null) {
                    return false;
                } else {
                    // A named entry whose target resolves to no path cannot stand for a repository
                    // to initialize all submodules in.
                    if (TaskContext.getPathOrNull(entry.getTarget()) == null) {
                        return false;
                    }
                    return entry.getRepository().getValidity() == ValidityStatus.VALID;
                }
            }
        }
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext context) {
        // The same three conditions as in isEnabledFor; any one failing falls back to the
        // single-entry path, whose preconditions are asserted rather than rechecked.
        NamedEntry entry = context.getSelection().single();
        if (entry == null || TaskContext.getPathOrNull(entry.getTarget()) == null || entry.getRepository().getValidity() != ValidityStatus.VALID) {
            DetailedEntry detailedEntry = Assertions.requireNotNull(context.getSelectedEntries().single());
            Assertions.assertTrue(isStatusActionable(detailedEntry.getStatus()));
            initSubmodule(this.repositoryModel, this.repositorySettings, detailedEntry.getTarget(), this.settings);
        } else {
            initAllSubmodules(this.repositoryModel, this.repositorySettings, entry.getRepository(), this.settings);
        }

    }

    /**
     * Only the detailed entry's status matters here; with no single detailed entry the status
     * passed on is null, so the result is false.
     */
    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
        DetailedEntry entry = context.getSelectedEntries().single();
        return isStatusActionable(entry != null ? entry.getStatus() : null);
    }

    /**
     * Null or any status other than these four gives false, so only an empty, inactive, missing or
     * uninitialized working tree is actionable.
     */
    private static boolean isStatusActionable(@Nullable WorkingTreeStatus status) {
        return status == WorkingTreeStatus.EMPTY || status == WorkingTreeStatus.INACTIVE || status == WorkingTreeStatus.MISSING || status == WorkingTreeStatus.UNINITIALIZED;
    }

    private static void initSubmodule(ActionContext2 context, ActionOptions listener, TreeProvider item, MenuItemNamer settings) {
        RepositoryInfo repository = item.getTreeRoot();
        // The submodule definition is looked up by the item's ref name; a miss or a non-Submodule
        // result leads to the warning.
        KeyedEntry entry = repository.getStashes().findByKey(item.getRefName());
        ShellScope context2 = context.getShellScope();
        if (!(entry instanceof Submodule)) {
            MessageDialogs.showWarningLater(
                    "sgSubmoduleInitNoModuleDefinition",
                    SubmoduleTexts.initializeSubmoduleTitle(),
                    "No module definition for " + item.getRefNameText() + " found.",
                    "There is no submodule-entry present in the configuration files.",
                    false,
                    context2,
                    new ComponentKind[0]
            );
        } else {
            // The parent's origin fetch URL is the base for resolving relative submodule URLs in
            // the dialog; it becomes null when there is no origin remote or no fetch URL.
            Remote context4 = repository.getGitRepo().getOriginRemote();
            ResourceUri userSettings = context4 != null ? context4.getFetchUrl() : null;
            String settingsUrl = userSettings != null ? userSettings.toEncodedString(false) : null;
            OperationName name = new OperationName(SubmoduleTexts.initializeSubmoduleTitle());
            Submodule submoduleEntry = (Submodule) entry;
            // All three conditions must hold to skip the dialog; a missing configured URL alone
            // forces the user to confirm one.
            if (submoduleEntry.isInitialized() && submoduleEntry.isActive() && submoduleEntry.getConfigUrl() != null) {
                PullCommand.runSubmoduleUpdate(item, context, listener);
            } else {
                SubmoduleInitGitDialog dialog = new SubmoduleInitGitDialog(entry.getUrl(), settingsUrl, context2);
                dialog.show(new SubmoduleInitGitJob(dialog, context, item, listener, settings, name));
            }

        }
    }

    /**
     * Unlike the single case there is no shortcut: the dialog is always shown, and its job reads
     * the recursive choice from it.
     */
    private static void initAllSubmodules(ActionContext2 context, ActionOptions listener, RepositoryInfo repository, MenuItemNamer settings) {
        ShellScope context2 = context.getShellScope();
        SubmoduleInitAllDialog dialog = new SubmoduleInitAllDialog(context2);
        dialog.show(new SubmoduleInitAllJob(dialog, context, repository, listener, settings));
    }
}
