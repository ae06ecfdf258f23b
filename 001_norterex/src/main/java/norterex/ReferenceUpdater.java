/*
 * Adapts SupportFlowAction to the log selection. BaseFileAction calls doAccept, isAvailable and
 * execute with the selection, and these are routed to isEligible, matches and applyRefresh.
 * Eligibility depends only on the selected branch node. Availability also requires that the flow
 * accepts the selection or that a ref with a commit id is selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a support branch at the selected ref's commit, or through the regular flow when no ref is
 * selected.
 */
class ReferenceUpdater extends BaseFileAction
{
    private final SupportFlowAction refresher;
    private final boolean forceAll;


    public ReferenceUpdater(@NotNull ActionContext2 actionContext, @NotNull ActionOptions optionsEditor,
                            @NotNull LogWindowSelection uiState, boolean forceAll)
    {
        super(uiState);

        this.forceAll = forceAll;

        refresher = new SupportFlowAction(actionContext, optionsEditor, false);

        init();
    }


    protected boolean isEligible(@NotNull LogWindowSelection uiState)
    {
        return refresher.isEligible(uiState.getBranchNode());
    }


    protected boolean matches(@NotNull LogWindowSelection uiState)
    {
        // forceAll makes the action available for any selection, while eligibility through
        // doAccept still applies.
        if (forceAll)
            return true;

        if (!refresher.isEligible(uiState.getBranchNode()))
            return false;

        return refresher.isAvailableFor(uiState) || findReferenceOf(uiState) != null;
    }


    protected void applyRefresh(@NotNull LogWindowSelection uiState)
    {
        final Sha1Digest reference = findReferenceOf(uiState);
        // A selected ref gives the start commit; otherwise the regular flow runs.
        if (reference != null)
            refresher.startWithHandler(reference, uiState);
        else
            refresher.runFor(uiState);
    }


    @Nullable
    private Sha1Digest findReferenceOf(@NotNull LogWindowSelection uiState)
    {
        // Returns null when no ref node is selected or when its commit id is null.
        final RefNodeInfo refNode = uiState.getRefNode(false);
        return refNode != null ? refNode.getCommitId() : null;
    }


    @Override
    protected boolean doAccept(@NotNull CommandAwareComponent k)
    {
        return isEligible((LogWindowSelection) k);
    }


    @Override
    protected boolean isAvailable(@NotNull Object uiState)
    {
        return matches((LogWindowSelection) uiState);
    }


    @Override
    protected void execute(@NotNull Object uiState)
    {
        applyRefresh((LogWindowSelection) uiState);
    }
}
