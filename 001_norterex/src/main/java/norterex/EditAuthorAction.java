/*
 * Opens the author editor for one commit in the history view. The action is enabled only while the
 * repository state is NORMAL and the selection has a single entry. Running it passes that commit,
 * the executor, the UI options and HISTORY_TAB to EditAuthorSupport.openEditAuthor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditAuthorAction extends BranchActionSet
{
    public EditAuthorAction(final RevisionViewModel revisionViewModel)
    {
        super("Edit Author", revisionViewModel);
    }

    @Override
    protected boolean isApplicable(@NotNull final CommitSelection3 selection, final RepoContext repoContext, @NotNull final ActionContext actionContext)
    {
        if (repoContext.getRepository().getRepoState() != RepositoryState.NORMAL) {
            return false;
        }
        return (selection.getSingleEntry() != null);
    }

    @Override
    protected void perform(@NotNull final CommitSelection3 selection, @NotNull final RepoContext repoContext, @NotNull final ActionContext actionContext)
    {
        final CommitNodeAdapter sel = findCommit(selection);
        // Null means there is neither a single entry nor a selected commit, and the action then
        // does nothing.
        if (sel == null) {
            return;
        }
        final ActionContext3 executor = actionContext.getExecutor();
        final ActionOptions gitData = actionContext.getUiContext();
        EditAuthorSupport.openEditAuthor(HISTORY_TAB, executor, gitData, sel);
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
