/*
 * Action that closes the repository of the tree's focused node. It only does so when the node has
 * a repository and holds no value; in every other case it does nothing.
 */
package norterex;

class TreeDoubleClickAction extends Action
{
   final WorkTreeFrame action;
   final TreeController controller;

   TreeDoubleClickAction(final TreeController controller, final String id, final WorkTreeFrame action)
   {
      super(id);

      this.controller = controller;
      this.action = action;
   }

   @Override
   protected void execute()
   {
      final RepoNode selectedNode = this.controller.tree.getFocusedNode();
      if (selectedNode == null)
      {
         return;
      }
      final RepositoryListEntry repositoryModel = selectedNode.getRepository();
      if (repositoryModel == null || selectedNode.getValue() != null)
      {
         return;
      }
      this.action.getRepositoryController().closeRepository(repositoryModel);
   }
}
