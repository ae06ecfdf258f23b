/*
 * Base for change-set actions built on WorkingTreeScanner: the constructor passes
 * WorkTreeCommitAction.refreshView() and the two providers to the superclass, and the final
 * handleChanges hands only the ChangeSet to the subclass's execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AbstractChangeSetAction extends WorkingTreeScanner {
   protected abstract void execute(@NotNull ChangeSet changes);

   protected AbstractChangeSetAction(@NotNull TreeProvider treeProvider, @NotNull ScopeProvider scopeProvider) {
      if (treeProvider == null) {
         throwNotNullViolation(0);
      }

      if (scopeProvider == null) {
         throwNotNullViolation(1);
      }

      super(WorkTreeCommitAction.refreshView(), treeProvider, scopeProvider);
   }

   @Override
   protected final void handleChanges(@NotNull RepositoryInfo repository, @NotNull ChangeSet changes, @NotNull ShellScope scope) {
      if (repository == null) {
         throwNotNullViolation(2);
      }

      if (changes == null) {
         throwNotNullViolation(3);
      }

      if (scope == null) {
         throwNotNullViolation(4);
      }

      // Repository and scope are null-checked but not passed on, so execute sees only the changes.
      this.execute(changes);
   }

   /**
    * Maps a check index to the zero-based position of the parameter in its method, e.g. index 3
    * (changes in handleChanges) yields "Argument 1", and always throws IllegalArgumentException.
    */
   private static void throwNotNullViolation(int index) {
      Object[] args = new Object[1];
      String argument;
      switch (index) {
         case 1:
         case 3:
            argument = "1";
            break;
         case 4:
            argument = "2";
            break;
         default:
            argument = "0";
      }

      args[0] = argument;
      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(message);
   }
}
