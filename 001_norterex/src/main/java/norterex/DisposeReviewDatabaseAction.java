/*
 * Queues disposal of a review database. resetCache registers a DisposeReviewDatabaseTask for the
 * stored repository with the stored command context, under a named operation.
 */
package norterex;

class DisposeReviewDatabaseAction extends OptionHandler2 {
    final CommandContext actionRunner;
    final RepositoryInfo reviewDatabase;
    DisposeReviewDatabaseAction(ReviewConfigurator configurator, CommandContext actionRunner,
                                RepositoryInfo reviewDatabase) {
        this.actionRunner = actionRunner;
        this.reviewDatabase = reviewDatabase;
    }

    @Override
    protected void resetCache() {
        actionRunner.registerCommand(new DisposeReviewDatabaseTask(this, reviewDatabase),
                new OperationName("Dispose Review Database"));
    }
}
