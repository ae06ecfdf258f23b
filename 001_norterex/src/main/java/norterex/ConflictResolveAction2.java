/*
 * Resolves merge conflicts either by taking one side or by opening a choice page. The three
 * factories build actions that compare against ours, against theirs, or against neither.
 * isEnabledFor checks the selection with canResolve. runFor can first ask whether to mark the
 * files resolved, and then applyResolution submits a submodule or file resolve operation. The
 * static resolve path instead narrows the offered choices to those every selected entry allows. It
 * reads side labels in a background command and then shows ConflictResolvePage, whose ResolveTask
 * carries out the pick. A single entry with a status is routed to submodule handling in both
 * paths.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictResolveAction2 extends RepositoryActionBase {
    /**
     * Only conflicted entries make a multi-entry selection eligible in isEnabledFor.
     */
    private static final Set supportedTypes = IndexStatus.setOf(IndexStatus.CONFLICTED);

    /**
     * Side resolution to the ours content. askMarkResolved decides whether runFor asks to mark the
     * files resolved first, or resolves them unstaged right away.
     */
    public static RepositoryActionBase createOurs(boolean askMarkResolved, ActionContext2 environment, ActionOptions options) {
        return new ConflictResolveAction2(environment, options, ContentComparison.equalsOurs, true, askMarkResolved);
    }

    public static RepositoryActionBase createTheirs(boolean askMarkResolved, ActionContext2 environment, ActionOptions options) {
        return new ConflictResolveAction2(environment, options, ContentComparison.equalsTheirs, true, askMarkResolved);
    }

    /**
     * The unequal comparison maps to the conflict solver. With sideResolution false, it is never
     * enabled for a single conflicted submodule, and it never asks to mark resolved.
     */
    public static RepositoryActionBase createUnequal(ActionContext2 environment, ActionOptions options) {
        return new ConflictResolveAction2(environment, options, ContentComparison.unequal, false, false);
    }

    /**
     * Entry point for the interactive resolve. A single entry with a non-null status goes to
     * SubmoduleResolveDialog; any other selection goes through the choice narrowing and checks
     * below. The resolver is handed to ResolveTask for the conflict-solver choice.
     */
    public static void resolve(Collection entries, ActionContext3 context, @NotNull PathConflictResolver resolver) {
        ShellScope scope = context.getShellScope();
        OperationName operation = new OperationName("Resolve");

        DetailedEntry single;
        if (entries.size() == 1) {
            single = (DetailedEntry)entries.iterator().next();
            if (single.getStatus() != null) {
                SubmoduleResolveDialog dialog = new SubmoduleResolveDialog(scope);
                dialog.show(new SubmoduleResolveTask(dialog, context, single, scope, operation));
                return;
            }
        } else {
            single = null;
        }

        // choices holds the whole-file picks offered and sideChoices the picks for one-sided
        // deletes. Each entry's conflict type can only remove options, so what remains is what all
        // entries allow. Example: one ADDED_BY_THEM entry and one ADDED_BY_US entry leave only
        // ASIS in choices.
        Set choices = new HashSet(Arrays.asList(new ResolveChoice[] {ResolveChoice.ASIS, ResolveChoice.OURS, ResolveChoice.THEIRS}));
        Set sideChoices = new HashSet(Arrays.asList(new ResolveChoice[] {ResolveChoice.OURS, ResolveChoice.THEIRS}));
        Set repositoryPaths = new HashSet();

        for (DetailedEntry collectedEntry : (Collection<DetailedEntry>) entries) {
            repositoryPaths.add(collectedEntry.getRepository().getRootPath());
            ConflictType type = collectedEntry.getOwner();
            if (type == ConflictType.ADDED_BY_THEM) {
                choices.remove(ResolveChoice.OURS);
            } else if (type == ConflictType.ADDED_BY_US) {
                choices.remove(ResolveChoice.THEIRS);
            } else if (type == ConflictType.DELETED_BY_US) {
                sideChoices.remove(ResolveChoice.OURS);
            } else if (type == ConflictType.DELETED_BY_THEM) {
                sideChoices.remove(ResolveChoice.THEIRS);
            } else if (type == ConflictType.BOTH_DELETED) {
                // Both sides deleted the file, so neither keeping it as is nor taking either
                // side's version is offered.
                choices.remove(ResolveChoice.ASIS);
                sideChoices.remove(ResolveChoice.OURS);
                sideChoices.remove(ResolveChoice.THEIRS);
            }
        }

        // The conflict solver is offered for one file only, and ResolveTask checks the size again.
        // Because it is added after the loop, a single entry never reaches the empty-choices
        // warning below.
        if (single != null) {
            choices.add(ResolveChoice.CONFLICT_SOLVER);
        }

        // Reached only with several entries whose types together remove ASIS, OURS and THEIRS,
        // e.g. ADDED_BY_THEM plus ADDED_BY_US plus BOTH_DELETED.
        if (choices.isEmpty()) {
            MessageDialogs.showWarningLater("sgResolveNoCommonResolution"
                    , ConflictTexts.resolveTitle()
                    , "There are no common resolutions possible for the selected files."
                    , "Please resolve the files either one-by-one or by only selecting files of the same conflict-type."
                    , false, scope, new ComponentKind[0]);
            return;
        }

        // An empty selection collects zero roots and is also stopped here. Exactly one root is
        // needed to open the single client below.
        if (repositoryPaths.size() != 1) {
            MessageDialogs.showWarningLater("sgResolveCantResolveFromDifferentRepositories", ConflictTexts.resolveTitle(), "Can't resolve files from different repositories at once.", "Please resolve files from one repository after another.", false, scope, new ComponentKind[0]);
            return;
        }

        FilePath filePath = new FilePath((Path)repositoryPaths.iterator().next());
        // The outer lambda runs as a submitted command and only reads the labels, closing its
        // client when done. The callback it returns collects the entry targets and shows the page
        // with the scope it is given.
        context.getCommandContext().submit((factory, progress, flag, innerScope) -> {
            ResolveLabels labels;
            try (RepositoryClient client = factory.createClientEnvironment(filePath)) {
                labels = ResolveLabels.createLabels(client.openRepository());
            }

            return (finalScope) -> {
                Collection collection3 = new ArrayList();

                for (Object obj : entries) {
                    collection3.add(((DetailedEntry) obj).getTarget());
                }

                ConflictResolvePage resolvePage = new ConflictResolvePage(labels, choices, sideChoices, finalScope);
                resolvePage.show(new ResolveTask(resolvePage, context, collection3, filePath, resolver, scope, operation));
            };
        });


    }

    /**
     * Decides whether a side or unequal resolve applies to one entry, given its conflict type and,
     * if known, which side its current content equals. Both-deleted never resolves. Unequal needs
     * a known state and a both-modified or both-added conflict. With a known state, a side action
     * is enabled only when the state differs from mode: equalsOurs with state equalsTheirs gives
     * true, with state equalsOurs gives false. Without a known state, only the side that deleted
     * the file is ruled out.
     */
    public static boolean canResolve(ContentComparison mode, @Nullable ContentComparison otherMode, @Nullable ConflictType conflictType) {
        if (conflictType == ConflictType.BOTH_DELETED) {
            return false;
        } else if (mode == ContentComparison.unequal) {
            return otherMode != null && (conflictType == ConflictType.BOTH_MODIFIED || conflictType == ConflictType.BOTH_ADDED);
        } else if (otherMode != null) {
            return otherMode != mode;
        } else {
            return mode == ContentComparison.equalsOurs && conflictType != ConflictType.DELETED_BY_US || mode == ContentComparison.equalsTheirs && conflictType != ConflictType.DELETED_BY_THEM;
        }
    }

    /**
     * Which side this action resolves to; unequal stands for the conflict solver.
     */
    private final ContentComparison comparison;
    /**
     * True for the ours and theirs factories; it gates the single-submodule case in isEnabledFor.
     */
    private final boolean sideResolution;
    /**
     * When true, runFor shows the mark-resolved question before resolving.
     */
    private final boolean askMarkResolved;

    private ConflictResolveAction2(ActionContext2 environment, ActionOptions options, ContentComparison comparison, boolean sideResolution, boolean askMarkResolved) {
        super(environment, options);
        this.comparison = comparison;
        this.sideResolution = sideResolution;
        this.askMarkResolved = askMarkResolved;
    }

    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        EntryCollection collection = context.getSelectedEntries();
        DetailedEntry single = collection.single();
        // A single conflicted submodule is enabled only for side actions, judged by its own
        // conflict state.
        if (single != null && single.getStatus() != null && single.getKeyRef() == IndexStatus.CONFLICTED) {
            if (!this.sideResolution) {
                return false;
            }
            GitStatusEntry info = single.getCategory();
            return ConflictResolveAction2.canResolve(this.comparison, info != null ? info.getConflictContentState() : null,
                    single.getOwner());
        }
        // Any other single submodule is disabled; files are checked below.
        if (single != null && single.getStatus() != null) {
            return false;
        }
        if (collection.hasAnyIndexStatus(supportedTypes)) {
            boolean enabled = false;
            // The results are OR-ed, so one resolvable entry enables the action for the whole
            // selection, not only when every entry qualifies.
            for (DetailedEntry item : (Collection<DetailedEntry>) collection.getEntries()) {
                StatusRequest info = item.getKind();
                ConflictType conflictType = item.getOwner();
                ContentComparison state = info != null ? info.getConflictContentState() : null;
                enabled |= canResolve(this.comparison, state, conflictType);
            }
            return enabled;
        }
        return false;
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext context) {
        EntryCollection entries = context.getSelectedEntries();
        // An empty selection does nothing.
        if (entries.isEmpty()) {
            return;
        }
        if (!askMarkResolved) {
            // Without the question, the entries are resolved but not added to the index.
            applyResolution(false, entries);
            return;
        }
        AffirmationDialog dialog = new AffirmationDialog(
                "resolveMarkResolved",
                "Resolve",
                "Do you want to mark the file as resolved?",
                ConflictTexts.conflictHelpText(),
                ConflictTexts.resolvedLabel(),
                ConflictTexts.conflictedLabel(),
                true,
                false,
                this.repositoryModel.getShellScope());
        // The handler receives this action and the entries.
        dialog.show(new MarkResolvedHandler(this, entries));
    }

    /**
     * Turns the comparison into one concrete operation. A single submodule becomes a
     * ResolveSubmoduleOperation at the matching stage. Any other selection becomes one
     * ConflictResolveAction over all entry targets. Both are submitted with confirmOverwrite set,
     * and addToIndex decides whether the result is staged.
     */
    void applyResolution(boolean addToIndex, EntryCollection entries) {
        OperationName operationName = new OperationName("Resolve");
        CommandContext commands = this.repositoryModel.getCommandContext();

        // A single submodule is enabled only for "ours" or "theirs".
        if (entries.isSingle() && entries.single().getStatus() != null) {
            DetailedEntry entry = Assertions.requireNotNull(entries.single());
            ConflictStage targetStage;
            if (this.comparison == ContentComparison.equalsOurs) {
                targetStage = ConflictStage.OURS;
            } else {
                // Unequal does not get here, because isEnabledFor disables it for a single
                // submodule. Any other value is treated as a programming error.
                if (this.comparison != ContentComparison.equalsTheirs) {
                    throw new BugException(String.valueOf(this.comparison));
                }

                targetStage = ConflictStage.THEIRS;
            }

            commands.submit(new ResolveSubmoduleOperation(entry.getTarget(), targetStage, addToIndex, true, this.repositoryModel.getShellScope()),
                    operationName);
        } else {
            Collection localCollection = new ArrayList();
            for (DetailedEntry entry : (Collection<DetailedEntry>) entries.getEntries()) {
                localCollection.add(entry.getTarget());
            }
            ResolveChoice choice;
            if (this.comparison == ContentComparison.equalsOurs) {
                choice = ResolveChoice.OURS;
            } else if (this.comparison == ContentComparison.equalsTheirs) {
                choice = ResolveChoice.THEIRS;
            } else {
                // Guards against a ContentComparison value that has no mapped resolve choice.
                if (this.comparison != ContentComparison.unequal) {
                    throw new BugException();
                }
                choice = ResolveChoice.CONFLICT_SOLVER;
            }
            commands.submit(new ConflictResolveAction(localCollection, choice, addToIndex, true, repositoryModel.getShellScope()), operationName);
        }
    }
}
