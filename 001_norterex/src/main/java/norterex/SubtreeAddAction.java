package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action that opens the add-subtree wizard. When that wizard finishes, SubtreeAddDone runs the
 * operation it built in the repository's command context.
 */
public final class SubtreeAddAction extends RepositoryActionBase {
   private final CloneController subtreeSpec;

   public SubtreeAddAction(@NotNull ActionContext2 context, ActionOptions options, @NotNull CloneController subtreeSpec) {
      super(context, options);
      this.subtreeSpec = subtreeSpec;
   }

   @Override
   public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
      // The action is offered only when the repository has a branch and SubmoduleAddHandler finds
      // a checkout in the context.
      if (!hasBranch(context.getRepository())) {
         return false;
      } else {
         TaskContext subtree = SubmoduleAddHandler.findSubmoduleCheckout(context);
         return subtree != null;
      }
   }

   @Override
   public void runFor(@NotNull RepositoryActionContext context) {
      // isEnabledFor already required this lookup to succeed, so a null here fails the assertion.
      TreeProvider subtree = Assertions.requireNotNull(SubmoduleAddHandler.findSubmoduleCheckout(context));
      RepositoryInfo repository = subtree.getTreeRoot();
      RemoteNameChooser nameChooser = new RemoteNameChooser(repository.getGitRepo());
      BranchNameFilter branchesChooser = BranchNameFilter.fromRepository(repository);
      SubtreeAddDialog dialog = new SubtreeAddDialog(
         subtree, nameChooser, this.subtreeSpec, branchesChooser, this.repositorySettings.getPreferences(), this.repositoryModel.getShellScope()
      );
      // The callback keeps both the action and the dialog so it can later read the dialog's
      // operation and the action's settings.
      dialog.show(new SubtreeAddDone(this, dialog));
   }
}
