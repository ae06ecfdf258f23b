package norterex;

import java.util.List;

import com.miratra.norterex.AppContext;

/**
 * Resolves the refs that a journal works on; subclasses supply them.
 */
abstract class AbstractJournalRefResolver {
  final RepositoryRefreshManager refreshManager;
  final AppContext appContext;

  protected AbstractJournalRefResolver(RepositoryRefreshManager refreshManager, AppContext appContext) {
    this.refreshManager = refreshManager;
    this.appContext = appContext;
  }

  /**
   * The list is raw; its element type is left to the subclasses.
   */
  protected abstract List getRefs();
}
