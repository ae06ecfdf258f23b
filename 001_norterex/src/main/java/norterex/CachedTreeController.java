package norterex;

import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class CachedTreeController extends RepositoryTreeModel2<RepositoryModel2>
{
   final TreeController controller;

   CachedTreeController(final TreeController controller, final TreeOwner parent,
                        final EntryChildrenProvider provider,
                        final RepositoryLocator source, final SearchBarConfig searchBarConfig,
                        final Registry registry, final ViewMode viewMode)
   {
      super(parent, provider, source, searchBarConfig, registry, viewMode);

      this.controller = controller;
   }

   @Override
   protected void updateNodes(@Nullable final TreeNode filterNode)
   {
      // Suppresses selection events during the rebuild; the finally clears it even on failure.
      this.controller.suppressEvents = true;
      try
      {
         super.updateNodes(filterNode);
      }
      finally
      {
         this.controller.suppressEvents = false;
      }
      // With a filter node, files are collected again; without one, the collected state is reset
      // to empty and the filter box refreshed.
      if (filterNode != null)
      {
         this.controller.collectFiles();
      }
      else
      {
         this.controller.collectedFiles = List.of();
         this.controller.collectedFolders = List.of();
         this.controller.rootNode = null;
         this.controller.fileFilterBox.refreshWithoutNotify();
      }
   }

   @Override
   protected void addNode(final RepositoryModel2 node)
   {
      // Nodes are observed by the current selectionHandler, so it must exist before nodes are
      // added.
      node.addListener(this.controller.selectionHandler);
   }

   @Override
   protected void removeNode(final RepositoryModel2 node)
   {
      node.removeListener(this.controller.selectionHandler);
   }

   @Override
   protected boolean isFileNode(final RepositoryModel2 node)
   {  
      // Anything that is not a directory on disk, including a missing path, counts as a file node.
      return !Files.isDirectory(node.getRepositoryDirectory());
   }

   @Override
   protected Collection getChildNodes(final RepositoryModel2 node)
   {
      return node.getRepositoryKeys();
   }
}
