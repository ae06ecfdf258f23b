/*
 * Handler for the add-remote dialog that pushToRemote shows; on confirmation it calls the branch
 * cache's pushNow for its repository.
 */
package norterex;

class AddRemoteTask extends OptionHandler2 {
  final RepositoryInfo repo;
  final PushDispatcher dispatcher;

  AddRemoteTask(PushDispatcher dispatcher, RepositoryInfo repository) {
    super();
    this.dispatcher = dispatcher;
    this.repo = repository;
  }

  @Override
  protected void resetCache() {
    this.dispatcher.branchCache.pushNow(this.repo);
  }
}
