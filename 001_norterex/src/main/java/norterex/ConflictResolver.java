/*
 * Implements an action that resolves merge conflicts by taking our side, their side, or sending
 * files to the conflict solver. Each instance is fixed to one comparison mode by its factory
 * method. isStageable decides from the selected file set whether the action is enabled. execute
 * turns the same selection into a resolve command registered under the "Resolve" operation name.
 * Both methods split the same way: a single entry that has a status goes down one path, and a
 * plain list of conflicted entries goes down the other.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * An instance never changes after construction: mode chooses both the resolvability check and the
 * stage or choice used in execute.
 */
public final class ConflictResolver extends FileSelectionAction {
    private final ContentComparison mode;
    /**
     * Consulted only in the single-entry branch of isStageable; when false, a single entry that
     * has a status always leaves the action disabled.
     */
    private final boolean applyDirect;

    public static Action createEqualsOurs(RevisionViewModel settings) {
        return new ConflictResolver(ContentComparison.equalsOurs, true, settings);
    }

    public static Action createEqualsTheirs(RevisionViewModel settings) {
        return new ConflictResolver(ContentComparison.equalsTheirs, true, settings);
    }

    public static Action createUnequal(RevisionViewModel settings) {
        // Passes false for applyDirect, so this variant is enabled only for multi-entry
        // selections; execute would throw BugException for the single-entry case.
        return new ConflictResolver(ContentComparison.unequal, false, settings);
    }

    private ConflictResolver(ContentComparison mode, boolean applyDirect, RevisionViewModel settings) {
        super(settings);
        this.mode = mode;
        this.applyDirect = applyDirect;
    }

    @Override
    protected boolean isStageable(@NotNull FileSet fileSet) {
        if (fileSet == null) {
            throwNullArgument(0);
        }

        // An empty set disables the action before any entry is inspected.
        if (!fileSet.isNotEmpty()) {
            return false;
        } else {
            RevisionFileEntry entry = (RevisionFileEntry) fileSet.single();
            // A lone entry with a status is enabled only if it is conflicted, the variant applies
            // directly, and canResolve accepts its category's content state.
            if (entry != null && entry.getStatus() != null) {
                if (entry.getKeyRef() == IndexStatus.CONFLICTED && this.applyDirect) {
                    GitStatusEntry category = entry.getCategory();
                    return ConflictResolveAction2.canResolve(this.mode,
                            category != null ? category.getConflictContentState() : null,
                            entry.getOwner());
                }
                return false;
            } else if (!fileSet.hasLinkedEntry() && fileSet.size() != 0) {
                for (RevisionFileEntry member : (Collection<RevisionFileEntry>) fileSet.getEntries()) {
                    if (member.getKeyRef() != IndexStatus.CONFLICTED) {
                        return false;
                    }

                    StatusRequest kind = member.getKind();
                    ConflictType owner = member.getOwner();
                    // A member without a kind passes a null comparison to canResolve, which then
                    // decides for it.
                    ContentComparison comparison = kind != null ? kind.getConflictContentState() : null;
                    if (!ConflictResolveAction2.canResolve(this.mode, comparison, owner)) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void execute(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        if (context == null) {
            throwNullArgument(1);
        }

        if (actionContext == null) {
            throwNullArgument(2);
        }

        // Mirrors isStageable: a single entry with a status becomes a submodule resolve at one
        // stage, and anything else resolves all matching entries at once.
        RevisionFileEntry entry = (RevisionFileEntry) context.getCommitOptions().single();
        CommandContext commands = actionContext.getExecutor().getCommandContext();
        ShellScope shellScope = actionContext.getExecutor().getShellScope();
        OperationName op = new OperationName("Resolve");
        if (entry != null && entry.getStatus() != null) {
            TreeProvider treeProvider = entry.getTarget();
            ConflictStage stage;
            if (this.mode == ContentComparison.equalsOurs) {
                stage = ConflictStage.OURS;
            } else {
                // Only the ours and theirs modes map to a stage, so the unequal mode ends in
                // BugException on this path.
                if (this.mode != ContentComparison.equalsTheirs) {
                    throw new BugException(String.valueOf(this.mode));
                }

                stage = ConflictStage.THEIRS;
            }

            commands.registerCommand(new ResolveSubmoduleOperation(treeProvider, stage, false, true, shellScope), op);
        } else {
            Collection collection = context.getCommitOptions().getMatchingEntries();
            ResolveChoice choice;
            if (this.mode == ContentComparison.equalsOurs) {
                choice = ResolveChoice.OURS;
            } else if (this.mode == ContentComparison.equalsTheirs) {
                choice = ResolveChoice.THEIRS;
            } else {
                if (this.mode != ContentComparison.unequal) {
                    throw new BugException();
                }

                // The unequal mode hands the entries to the conflict solver instead of picking a
                // side.
                choice = ResolveChoice.CONFLICT_SOLVER;
            }

            commands.registerCommand(new ConflictResolveAction(collection, choice, false, true, shellScope), op);
        }
    }

    private static void throwNullArgument(int p) {
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] formatArgs = new Object[]{"0"};
        switch (p) {
            case 2:
                formatArgs = new Object[]{"1"};
                break;
            default:
                break;
        }

        String message = String.format(format, formatArgs);
        IllegalArgumentException exception = new IllegalArgumentException(message);
        throw exception;
    }
}
