/*
 * Action on the branch selection that removes an additional root from the root set. The first
 * stash entry of the branch node, queried with true, decides both whether the action is available
 * and which commit is removed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UpstreamUpdater extends BaseFileAction
{
    @NotNull
    private final RootSetHolder targetHolder;


    public UpstreamUpdater(@NotNull RootSetHolder targetHolder, @NotNull LogWindowSelection uiState)
    {
        super(uiState);

        this.targetHolder = targetHolder;

        refreshState();
    }


    protected boolean hasUpstream(@NotNull LogWindowSelection uiState)
    {
        return uiState.getBranchNode(true).firstStash() != null;
    }


    protected boolean matches(@NotNull LogWindowSelection uiState)
    {
        return hasUpstream(uiState);
    }


    protected void applyUpstream(@NotNull LogWindowSelection uiState)
    {
        final BranchesCommitEntry commitEntry = uiState.getBranchNode(true).firstStash();
        // The entry is looked up again at run time, so a selection that changed since the
        // availability check does nothing.
        if (commitEntry == null)
            return;

        final RootSetManager rootSetManager = targetHolder.getRootSet();
        // Without a root set manager there is nothing to remove from, so the action ends quietly.
        if (rootSetManager == null)
            return;

        rootSetManager.removeAdditionalRoot(commitEntry.getCommit2());
    }


    @Override
    protected boolean doAccept(@NotNull CommandAwareComponent k)
    {
        return hasUpstream((LogWindowSelection) k);
    }


    @Override
    protected boolean isAvailable(@NotNull Object uiState)
    {
        return matches((LogWindowSelection) uiState);
    }


    @Override
    protected void execute(@NotNull Object uiState)
    {
        applyUpstream((LogWindowSelection) uiState);
    }
}
