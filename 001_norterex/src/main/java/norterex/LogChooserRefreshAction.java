package norterex;

/**
 * The log chooser's "Refresh" item: reloads the log chooser panel.
 */
class LogChooserRefreshAction extends Action {
    /**
     * Every execute reloads through this presenter; the action holds no state of its own.
     */
    final LogChooserPresenter owner;

    LogChooserRefreshAction(final LogChooserPresenter owner, final String text) {
        super(text);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        // Nothing is to be done after the refresh itself.
        this.owner.refreshThen(() -> {
        });
    }
}
