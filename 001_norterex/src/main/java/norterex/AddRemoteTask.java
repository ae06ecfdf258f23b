package norterex;

/**
 * Runs the remote setup for the repository; the user must start the push again after adding a
 * remote.
 */
class AddRemoteTask extends OptionHandler2 {
  final Repository3 repo;
  final PushDispatcher dispatcher;

  AddRemoteTask(PushDispatcher dispatcher, Repository3 repository) {
    super();
    this.dispatcher = dispatcher;
    this.repo = repository;
  }

  @Override
  protected void resetCache() {
    this.dispatcher.branchCache.pushNow(this.repo);
  }
}
