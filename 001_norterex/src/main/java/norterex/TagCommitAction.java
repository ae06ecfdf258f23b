/*
 * Opens the Add Tag dialog for the commit selected in the primary diff view. It is enabled only
 * while both a scoped repository and a selected commit exist; on run it checks the repository,
 * reads the selection again and passes the commit id wrapped in a DigestLabel as the ref to tag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TagCommitAction extends AbstractRepositoryItem {
   public TagCommitAction(@NotNull BranchNode3 context, @NotNull ActionContext2 actions, @NotNull ActionOptions executor) {
      super(context, actions, executor);
      this.initialize();
   }

   protected boolean isApplicable(@NotNull BranchNode3 context) {
      if (context == null) {
         nullArgument(3);
      }

      if (context.getScopedRepo() == null) {
         return false;
      }
      else {
         return context.getPrimaryDiff().getSelectedCommit() != null;
      }
   }

   protected void runOnCommit(@NotNull BranchNode3 context) {
      if (context == null) {
         nullArgument(4);
      }

      ScopedRepo m = Assertions.requireNotNull(context.getScopedRepo());
      if (RepositoryActionBase.checkNotEmptyAndValid(m, BranchDialogTexts.addTagTitle(), this.context.getShellScope())) {
         GraphCommit c = context.getPrimaryDiff().getSelectedCommit();
         // The selection is read again here and may have gone since isApplicable ran; with none,
         // nothing happens.
         if (c != null) {
            AddTagAction.showAddTagDialog(m, new DigestLabel(c.getCommitId()), this.context, this.options);
         }
      }
   }

   @Override
   protected boolean isEnabled(@NotNull CommandAwareComponent source) {
      BranchNode3 context = (BranchNode3)source;
      return this.isApplicable(context);
   }

   @Override
   protected void perform(@NotNull Object context) {
      BranchNode3 typedContext = (BranchNode3)context;
      this.runOnCommit(typedContext);
   }

   /**
    * Codes 3 and 4 reach the default and give Argument 0, the single context parameter.
    */
   private static void nullArgument(int n) {
      Object[] args = new Object[1];
      switch(n) {
         case 1:
            args[0] = "1";
            break;
         case 2:
            args[0] = "2";
            break;
         default:
            args[0] = "0";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
