/*
 * Switches the log view to the selected repository's root, or creates a log view target when no
 * repository is selected; it accepts any selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogRefreshAction extends BaseFileAction {
   private final RepositoryStore store;

   public LogRefreshAction(LogWindowSelection selection, RepositoryStore store) {
      super(selection);
      this.store = store;
   }

   protected boolean accepts(@NotNull LogWindowSelection selection) {
      return true;
   }

   protected void refreshLog(@NotNull LogWindowSelection selection) {
      // A selection may have no repository, and that case leads to createTarget instead of save.
      RepositoryInfo repo = selection.getRepository(false);
      if (repo != null) {
         this.store.save(repo.getRootPath(), ViewMode.log);
      } else {
         this.store.createTarget(ViewMode.log, true);
      }

   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent component) {
      return this.accepts((LogWindowSelection)component);
   }

   @Override
   protected void execute(@NotNull Object object) {
      this.refreshLog((LogWindowSelection)object);
   }
}
