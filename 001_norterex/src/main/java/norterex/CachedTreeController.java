/*
 * Keeps a TreeController's collected file snapshot in step with the repository tree panel. When
 * nodes are rebuilt, it mutes the controller's callback during the rebuild. Afterwards it either
 * recollects files for the filter node, or empties the collected lists and the root node. Each
 * node it handles is cast to WorkTreeModel: added nodes get the controller's selection handler as
 * listener, removed nodes lose it, and a node's children are its repository keys.
 */
package norterex;

import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class CachedTreeController extends TrackingRepoTreePanel
{
   final TreeController controller;

   CachedTreeController(final TreeController controller, final NodeTextRenderer parent,
                        final EntryChildrenProvider provider,
                        final RepositoryLocator source, final TreeNodeRegistry searchBarConfig,
                        final Registry registry, final ViewMode viewMode)
   {
      super(parent, provider, source, searchBarConfig, registry, viewMode);

      this.controller = controller;
   }

   @Override
   protected void updateNodes(@Nullable final RepoNode filterNode)
   {
      // The flag is cleared in finally, so an exception from the rebuild cannot leave the
      // controller's pending-runnable callback muted.
      this.controller.suppressEvents = true;
      try
      {
         super.updateNodes(filterNode);
      }
      finally
      {
         this.controller.suppressEvents = false;
      }
      if (filterNode != null)
      {
         this.controller.collectFiles();
      }
      else
      {
         // Without a filter node, the matching and selection queries of the controller see a null
         // root and return empty results.
         this.controller.collectedFiles = List.of();
         this.controller.collectedFolders = List.of();
         this.controller.rootNode = null;
         this.controller.fileFilterBox.refreshWithoutNotify();
      }
   }

   @Override
   protected void onNodeAdded(final Object node)
   {
      ((WorkTreeModel) node).addListener(this.controller.selectionHandler);
   }

   @Override
   protected void onNodeRemoved(final Object node)
   {
      ((WorkTreeModel) node).removeListener(this.controller.selectionHandler);
   }

   @Override
   protected boolean isCloseable(final Object node)
   {  
      return !Files.isDirectory(((WorkTreeModel) node).getRepositoryDirectory());
   }

   @Override
   protected Collection getChildren(final Object node)
   {
      return ((WorkTreeModel) node).getRepositoryKeys();
   }
}
