package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Answer to the start-bisect question: the affirm button starts with HEAD marked bad, the deny
 * button starts without marking anything, and Cancel starts nothing.
 */
final class StartBisectAction implements OptionHandler {
   private final RepositoryInfo repository;
   private final ActionContext3 context;

   StartBisectAction(@NotNull RepositoryInfo repository, @NotNull ActionContext3 context) {
      this.repository = repository;
      this.context = context;
   }

   @Override
   public void handleOption(int option) {
      if (option == 8) {
         BisectActions.addBisectTask(true, this.repository, this.context.getCommandContext());
      } else if (option == 4) {
         BisectActions.addBisectTask(false, this.repository, this.context.getCommandContext());
      }
   }
}
