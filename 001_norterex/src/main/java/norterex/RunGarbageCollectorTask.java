/*
 * Reads four cleanup options from the garbage-collection page and registers a
 * CleanupRepositoryTask for the repository under the "Run Garbage Collector" operation name.
 */
package norterex;

class RunGarbageCollectorTask
    extends OptionHandler2 {

  final GarbageCollectPage gcPage;
  final CommandContext commandContext;
  final RepositoryInfo myRepo;

  RunGarbageCollectorTask(GarbageCollectPage gcPage, CommandContext commandContext, RepositoryInfo repo) {
    this.gcPage = gcPage;
    this.commandContext = commandContext;
    this.myRepo = repo;
  }

  @Override
  protected void resetCache() {
    // The options are read each time resetCache runs, not at construction.
    boolean optPrunePruneRecent = gcPage.isPruneRecent();
    boolean optAggressive = gcPage.isAggressive();
    boolean optPruneReflog = gcPage.isExpireReflog();
    boolean optPruneLfs = gcPage.isDeleteLfs();
    commandContext.registerCommand(
        new CleanupRepositoryTask(myRepo, optPrunePruneRecent, optAggressive, optPruneReflog, optPruneLfs),
        new OperationName("Run Garbage Collector")
    );
  }
}
