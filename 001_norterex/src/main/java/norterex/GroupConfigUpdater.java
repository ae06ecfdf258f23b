/*
 * Saves the dialog's current TagGroupingConfig to the repository when resetCache is invoked, and
 * logs and reports any GitException.
 */
package norterex;

/**
 * Handles dialog-actions by updating the group-config of a given {@link RepositoryHandle}.
 */
class GroupConfigUpdater extends OptionHandler2 {
  final RepositoryHandle page;
  final TaskDispatcher owner;

  GroupConfigUpdater(RepositoryHandle repo, TaskDispatcher dialog) {
    this.page = repo;
    this.owner = dialog;
  }

  @Override
  protected void resetCache() {
    // owner.groupConfig is read at call time; the returned step does nothing on success and
    // reports the error on failure.
    page.saveConfig((iface, broadcaster, progress) -> {
      try {
        TagGroupingConfig.save(iface, broadcaster);
        return iface2 -> {};
      } catch (GitException ex) {
        TaskDispatcher.LOG.error(ex.getMessage(), ex);
        return iface2 -> ExceptionReporter.report(ex, false, iface2);
      }
    }, "", owner.groupConfig);
  }
}
