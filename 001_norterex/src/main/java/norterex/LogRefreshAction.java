package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Refresh action that reopens the selected repository in the log view, or creates a new log target
 * when none is selected.
 */
final class LogRefreshAction extends BaseFileAction {
   private final RepositoryStore store;

   public LogRefreshAction(CommitSelection6 selection, RepositoryStore store) {
      super(selection);
      this.store = store;
   }

   protected boolean accepts(@NotNull CommitSelection6 selection) {
      return true;
   }

   protected void refreshLog(@NotNull CommitSelection6 selection) {
      // The argument false is passed as is; a null result means no repository is selected.
      Repository3 repo = selection.getRepository(false);
      if (repo != null) {
         this.store.save(repo.getRootPath(), ViewMode.log);
      } else {
         this.store.createTarget(ViewMode.log, true);
      }

   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent component) {
      return this.accepts((CommitSelection6)component);
   }

   @Override
   protected void execute(@NotNull Object object) {
      this.refreshLog((CommitSelection6)object);
   }
}
