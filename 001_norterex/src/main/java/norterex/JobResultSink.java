package norterex;

/**
 * Repository search that collects the found repositories in
 * {@link SetupWizard#pendingActions}.
 */
class JobResultSink extends RepositorySearch {

  /**
   * The search callback may run off the UI thread, so adding a result locks the same list that
   * finish copies.
   */
  final SetupWizard wizard;

  JobResultSink(SetupWizard wizard, ReviewStorage storage) {
    super(storage);
    this.wizard = wizard;
  }

  @Override
  protected void onRepositoryFound(FoundRepository repository) {
    synchronized (wizard.pendingActions) {
      FoundRepository.addCandidate(repository, wizard.pendingActions, null);
    }
  }
}
