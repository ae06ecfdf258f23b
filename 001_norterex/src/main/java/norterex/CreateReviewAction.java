/*
 * Offers a "Create …" action for the branch selected in the log window, plus a static factory for
 * the same action on a given ref. Both paths resolve the ref's upstream with findUpstream and let
 * ReviewCallbacks decide through canCreate whether the action applies. The instance keeps its
 * title in step with the selection through a listener registered in the constructor. When run, it
 * hands the repository, ref and upstream to isAllowed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateReviewAction extends BaseFileAction<LogWindowSelection> {
    @Nullable
    public static Action createAction(@NotNull RepositoryInfo repository, @NotNull CommitRef3 ref, @NotNull ReviewCallbacks handler) {
        if (repository == null) {
            throwNullArgument(0);
        }

        if (ref == null) {
            throwNullArgument(1);
        }

        if (handler == null) {
            throwNullArgument(2);
        }

        // Returns null instead of a disabled action when the handler refuses, so callers add
        // nothing to the menu.
        CommitRef3 upstream = findUpstream(ref, repository);
        if (!handler.canCreate(repository, ref, upstream)) {
            return null;
        }
        return new CreateReviewTask(createTitle(repository, handler), handler, repository, ref, upstream);
    }

    private final ReviewCallbacks callbacks;

    public CreateReviewAction(@NotNull ReviewCallbacks handler, @NotNull LogWindowSelection selectionService) {
        super(selectionService);
        if (handler == null) {
            throwNullArgument(3);
        }

        if (selectionService == null) {
            throwNullArgument(4);
        }

        this.callbacks = handler;
        // State is set and refreshed before the listener is added. The listener then retitles the
        // action on each selection change, and the call below sets the first title.
        setState(ActionState.changing);
        refreshState();
        selectionService.addListener(() -> {
            updateTitle();
        });
        updateTitle();
    }

    @Override
    protected boolean doAccept(@NotNull LogWindowSelection target) {
        if (target == null) {
            throwNullArgument(5);
        }

        if (!target.hasNode(true)) {
            return false;
        }

        RepositoryInfo repository = target.getRepository(true);
        // Only the first ref on the selected branch node is considered; if there is none, the
        // action does not apply.
        BranchNode branchNode = target.getBranchNode().firstRef();
        if (branchNode == null) {
            return false;
        }
        CommitRef3 ref = branchNode.getState();
        CommitRef3 upstream = findUpstream(ref, repository);
        return this.callbacks.canCreate(repository, ref, upstream);
    }

    @Override
    protected boolean isAvailable(@NotNull LogWindowSelection target) {
        if (target == null) {
            throwNullArgument(6);
        }

        RepositoryInfo repository = target.findRepository(true);
        // Unavailable without a repository or when the callbacks disable it; otherwise
        // availability follows whether the branch node is selectable.
        if (repository != null && this.callbacks.isEnabledFor(repository)) {
            return target.getBranchNode().isSelectable();
        } else {
            return false;
        }
    }

    @Override
    protected void execute(@NotNull LogWindowSelection target) {
        if (target == null) {
            throwNullArgument(7);
        }

        RepositoryInfo repository = target.getRepository(true);
        // Recomputes ref and upstream at run time instead of reusing what doAccept found.
        CommitRef3 ref = target.getBranchNode().requireRef().getState();
        CommitRef3 upstream = findUpstream(ref, repository);
        this.callbacks.isAllowed(SourceSelection.fromProvider(repository), ref, upstream);
    }

    private void updateTitle() {
        RepositoryInfo repository = getContext().findRepository(true);
        setText(createTitle(repository, this.callbacks));
    }

    @NotNull
    private static String createTitle(@Nullable RepositoryInfo repository, ReviewCallbacks handler) {
        // With no repository the title falls back to "Create Pull Request"; otherwise the
        // handler's describe text is used.
        String title = "Create " + (repository != null ? handler.describe(repository) : "Pull Request");
        String label = UiStrings.ellipsize(title);
        if (label == null) {
            throwNullArgument(8);
        }

        return label;
    }

    @Nullable
    private static CommitRef3 findUpstream(@NotNull CommitRef3 ref, @NotNull RepositoryInfo repository) {
        if (ref == null) {
            throwNullArgument(9);
        }

        if (repository == null) {
            throwNullArgument(10);
        }

        // A ref with a remote is its own upstream, and a non-branch ref has none. A local branch
        // uses the old ref of the link the git repository finds for it, or null when there is no
        // link.
        if (ref.hasRemote()) {
            return ref;
        } else if (!ref.isBranch()) {
            return null;
        } else {
            RefLink link = repository.getGitRepo().findBranch(ref);
            return link == null ? null : link.getOldRef();
        }
    }

    // Reports a violated @NotNull contract.
    private static void throwNullArgument(int i) {
        // Code 8 is createTitle's return check and throws IllegalStateException. The other codes
        // name a parameter position; for example, 10 (repository in findUpstream) becomes "1".
        String format;
        switch (i) {
            case 8:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        int size;
        switch (i) {
            case 8:
                size = 0;
                break;
            default:
                size = 1;
        }

        Object[] args = new Object[size];
        switch (i) {
            case 1:
            case 4:
            case 10:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 8:
                break;
            default:
                args[0] = "0";
        }

        String s = String.format(format, args);
        RuntimeException exception;
        switch (i) {
            case 8:
                exception = new IllegalStateException(s);
                break;
            default:
                exception = new IllegalArgumentException(s);
        }

        throw exception;
    }
}
