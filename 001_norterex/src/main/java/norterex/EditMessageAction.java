/*
 * Edits the message of one commit in the history view. It is enabled in the NORMAL repository
 * state when there is a single entry, or when there is a selected node and no selected commits.
 * Running it sends a locked commit to EditLastCommitMessage and any other commit to
 * EditMessageTask with its current message. checkOverride returns EditMessageSupport.checkLocked's
 * answer for the selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditMessageAction extends BranchActionSet
{
    public EditMessageAction(final RevisionViewModel revisionViewModel)
    {
        super("Edit Message", revisionViewModel);
    }

    @Override
    protected boolean isApplicable(@NotNull final CommitSelection3 selection, final RepoContext repoContext, @NotNull final ActionContext actionContext)
    {
        if (repoContext.getRepository().getRepoState() != RepositoryState.NORMAL) {
            return false;
        }
        // With no single entry, an empty selected-commit list and a non-null selected node, the
        // action is enabled. With no single entry and any selected commits, it is disabled.
        return (selection.getSingleEntry() != null || (selection.getSelectedCommits().isEmpty() && selection.getSelected() != null));
    }

    @Override
    protected void perform(@NotNull final CommitSelection3 selection, @NotNull final RepoContext repoContext, @NotNull final ActionContext actionContext)
    {
        final CommitNodeAdapter sel = findCommit(selection);
        if (sel == null) {
            return;
        }
        final ActionContext3 executor = actionContext.getExecutor();
        final ActionOptions gitData = actionContext.getUiContext();
        // A locked commit goes through the last-commit message editor; any other commit is
        // rewritten with EditMessageTask, which starts from the commit's message.
        if (sel.isLocked()) {
            // Only the repository, executor and UI options are passed here; the commit itself is
            // not.
            EditLastCommitMessage.start(sel.getRepository(), executor, null, gitData);
        }
        else {
            // This action is the task's owner, which the task does not keep. HISTORY_TAB is the
            // rewrite callback, and the first element of the editor pair is the window placement
            // provider.
            new EditMessageTask(this, HISTORY_TAB, gitData.getEditorPair().getFirst(), executor, gitData).editMessage(sel, sel.getMessage());
        }
    }

    @Nullable
    @Override
    protected Boolean checkOverride(@NotNull final CommitSelection3 selection)
    {
        return EditMessageSupport.checkLocked(selection);
    }

    // Prefers the single entry and falls back to the selected commit.
    @Nullable
    private CommitNodeAdapter findCommit(final CommitSelection3 selection) {
        CommitNodeAdapter sel = selection.getSingleEntry();
        if (sel == null) {
            sel = selection.getSelected();
        }
        return sel;
    }
}
