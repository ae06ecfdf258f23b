/*
 * Journal ref resolver whose refs come from the panel's branch node.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.AppContext;

class ProcessingQueueView extends AbstractJournalRefResolver {
  final WorkTreeFrame panel;

  ProcessingQueueView(WorkTreeFrame panel, RepositoryRefreshManager repositoryRefreshManager, AppContext appContext) {
    super(repositoryRefreshManager, appContext);
    this.panel = panel;
  }

  @Override
  protected List getRefs() {
    // The refs are read again on every call, so later changes to the branch node are seen.
    return panel.branchNode.getBranchNode().getRefs();
  }
}
