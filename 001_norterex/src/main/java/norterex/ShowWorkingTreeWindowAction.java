/*
 * Switches the working-tree view to the selected repository's root, or creates a working-tree
 * target when no repository is selected. It accepts any selection and lets other commands run
 * concurrently.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ShowWorkingTreeWindowAction extends BaseFileAction {
   private final RepositoryStore viewer;

   public ShowWorkingTreeWindowAction(LogWindowSelection selection, RepositoryStore viewer) {
      super(selection);
      this.viewer = viewer;
      this.init();
   }

   protected boolean accepts(@NotNull LogWindowSelection selection) {
      return true;
   }

   @Override
   protected boolean allowsConcurrentCommands() {
      return true;
   }

   protected void refreshWorkTree(@NotNull LogWindowSelection selection) {
      // A selection may have no repository, and that case leads to createTarget instead of save.
      RepositoryInfo repo = selection.getRepository(false);
      if (repo != null) {
         this.viewer.save(repo.getRootPath(), ViewMode.wt);
      } else {
         this.viewer.createTarget(ViewMode.wt, true);
      }

   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent component) {
      return this.accepts((LogWindowSelection)component);
   }

   @Override
   protected void execute(@NotNull Object object) {
      this.refreshWorkTree((LogWindowSelection)object);
   }
}
