/*
 * Base for repository actions that start a rebase: enablement needs a repository in normal state
 * plus the subclass's matchesRebase, and running re-checks validity and blocking before
 * performRebase. The static startRebaseIfAllowed instead handles a repository already mid-rebase.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class RebaseActionBase<T extends RepositoryActionContext> extends RepositoryActionBase {
   protected abstract void performRebase(@NotNull RepositoryInfo repository, @NotNull T context);

   protected abstract boolean matchesRebase(@NotNull T context);

   /**
    * Returns false with no side effects unless the repository is REBASING; otherwise it shows the
    * progress page, whose callback submits the step the page creates, and returns true.
    */
   public static boolean startRebaseIfAllowed(@NotNull RepositoryInfo repository, @NotNull ActionContext3 actionContext, @NotNull ActionOptions actionOptions) {
      if (repository.getRepoState() != RepositoryState.REBASING) {
         return false;
      } else {
         RebaseProgressPage page = new RebaseProgressPage(repository.getValidity() != ValidityStatus.BARE, actionContext.getShellScope());
         page.show(new RebaseProgressPageCallback(page, repository, actionContext, actionOptions));
         return true;
      }
   }

   protected RebaseActionBase(@NotNull ActionContext2 repositoryModel, @NotNull ActionOptions repositorySettings) {
      super(repositoryModel, repositorySettings);
   }

   /**
    * Any state other than NORMAL disables the action, so it cannot start while the repository is
    * rebasing.
    */
   @Override
   public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
      RepositoryInfo repository = context.getRepository();
      if (repository == null) {
         return false;
      } else if (repository.getRepoState() != RepositoryState.NORMAL) {
         return false;
      } else {
         return this.matchesRebase((T)context);
      }
   }

   @Override
   public void runFor(@NotNull RepositoryActionContext context) {
      // Assumes isEnabledFor already passed, since a null repository fails here; the validity
      // check and then the blocking check must both pass before performRebase.
      RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
      if (RepositoryActionBase.checkNotEmptyAndValid(repository, RebaseStrings.getRebaseTitle(), this.repositoryModel.getShellScope())) {
         if (!ActionChecks.isBlocked(repository, RebaseStrings.getRebaseTitle(), true, true, this.repositoryModel, this.repositorySettings)) {
            this.performRebase(repository, (T)context);
         }
      }

   }
}
