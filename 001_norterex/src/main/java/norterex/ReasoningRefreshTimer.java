package norterex;

/**
 * A throttled job which triggers the refresh of the view.
 */
class ReasoningRefreshTimer extends ThrottledJob {
    /**
     * Handle to the composer.
     */
    final AiCommitMessageCompose owner;

    /**
     * Create refresh timer with given delay.
     *
     * @param owner Composer whose view is refreshed.
     * @param delay Required delay.
     */
    ReasoningRefreshTimer(AiCommitMessageCompose owner, int delay, boolean runAgainIfBusy,
        DisposalCondition shouldRunChecker) {

        super(delay, runAgainIfBusy, shouldRunChecker);

        this.owner = owner;

    }

    @Override
    protected void doRun() {
        // Each throttled run redraws the composer and picks up the latest reasoning text.
        this.owner.refreshView();
    }

}
