/*
 * Refreshes the selected repositories on demand and records each run as a manual refresh. When a
 * current root is set and exactly one repository is selected, only the root's getPath2 path is
 * refreshed in that repository, with ChangeType.INFINITY. Otherwise every selected repository is
 * refreshed from FsPath.ROOT. hasChanges and hasPendingActions report whether any roots, other
 * nodes, refs or a current root are selected.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RefreshSelectedRepositoriesAction extends AbstractBranchNodeHandler
{
   public RefreshSelectedRepositoriesAction(@NotNull final BranchNode3 model, RepositoryRefreshManager refreshManager)
   {
      super(model);
      this.refreshManager = refreshManager;
      this.initialize();
   }

   @Override
   protected boolean hasChanges(@NotNull BranchNode3 model)
   {
      return model.getSelectedRoots().size() > 0 || model.getOtherNodes().size() > 0;
   }

   @Override
   protected boolean hasPendingActions(@NotNull BranchNode3 model)
   {
      return model.getState().countRefs() > 0 || model.getCurrentRoot() != null;
   }

   @Override
   protected void approveAll(@NotNull BranchNode3 model)
   {
      RefreshTracker.recordManualRefresh();
      RootVcsNode root = model.getCurrentRoot();
      if (root != null)
      {
         Set<WorkTreeModel> repositories = model.getSelectedRoots();
         // With a current root but two selected repositories, repository is null and the loop
         // below refreshes both from FsPath.ROOT.
         WorkTreeModel repository = repositories.size() == 1 ? repositories.iterator().next() : null;
         if (repository != null)
         {
            this.refreshManager.refreshRepository(repository, Collections.singletonList(new SubmoduleRef(root.getPath2(), ChangeType.INFINITY)), false, true, false, null);
            return;
         }
      }

      for (WorkTreeModel repo : (Set<WorkTreeModel>) model.getSelectedRoots())
      {
         this.refreshManager.refreshRepository(repo, Collections.singletonList(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY)), false, true, false, null);
      }

   }

   private final RepositoryRefreshManager refreshManager;
}
