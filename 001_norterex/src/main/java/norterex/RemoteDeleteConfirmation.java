package norterex;

/**
 * Confirm handler that queues deleting the remote.
 */
class RemoteDeleteConfirmation extends OptionHandler2 {
  final RepositoryInfo repository;
  final String remoteUrl;
  final ActionContext3 context;

  RemoteDeleteConfirmation(RepositoryInfo repository, String remoteUrl, ActionContext3 context) {
    this.repository = repository;
    this.remoteUrl = remoteUrl;
    this.context = context;
  }

  @Override
  protected void resetCache() {
    RemoteDeleteAction.deleteRemote(repository, remoteUrl, context);
  }
}
