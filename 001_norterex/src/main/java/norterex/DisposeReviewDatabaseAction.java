package norterex;

class DisposeReviewDatabaseAction extends OptionHandler2 {
    final CommandContext actionRunner;
    final Repository3 reviewDatabase;
    DisposeReviewDatabaseAction(ReviewConfigurator configurator, CommandContext actionRunner,
                                Repository3 reviewDatabase) {
        this.actionRunner = actionRunner;
        this.reviewDatabase = reviewDatabase;
    }

    /**
     * Queues the dispose command every time, with no check or confirmation step here.
     */
    @Override
    protected void resetCache() {
        actionRunner.registerCommand(new DisposeReviewDatabaseTask(this, reviewDatabase),
                new OperationName("Dispose Review Database"));
    }
}
