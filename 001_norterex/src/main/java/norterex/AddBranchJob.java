/*
 * Step that checks out a branch inside StashOnDemand, labelled "Add Branch", using the stash
 * settings and parent window of its owning AddBranchOperation. AddBranchOperation hands it to
 * SubmodulesUpdater only when checkout was requested.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AddBranchJob extends OperationStep {
   final CommitRef3 branch;
   final AddBranchOperation operation;

   AddBranchJob(AddBranchOperation operation, CommitRef3 branch) {
      this.operation = operation;
      this.branch = branch;
   }

   /**
    * After the null checks, the checkout runs in the lambda with the monitor and progress that
    * StashOnDemand passes in (m and p), not the outer ones. It returns true whenever execute
    * returns normally, and a GitException propagates to the caller.
    */
   @Override
   public boolean run(@NotNull RepositoryClient repo, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changedListener, @NotNull ProgressSink progress, @NotNull Flag abort) throws GitException {
      if (repo == null) {
         throwNullArgument(0);
      }

      if (output == null) {
         throwNullArgument(1);
      }

      if (changedListener == null) {
         throwNullArgument(2);
      }

      if (progress == null) {
         throwNullArgument(3);
      }

      if (abort == null) {
         throwNullArgument(4);
      }

      OutputListener monitor = output.getMonitor();
      GlobalStashSettingsProvider stashSettings = this.operation.progressOwner;
      ShellScope parentWindow = this.operation.parentWindow;
      CommitRef3 branchToCheckout = this.branch;
      StashOnDemand.create("Add Branch", repo, monitor, true, false, progress, stashSettings, parentWindow, (op, r, m, p) -> {
         repo.createGitCheckoutCommand().checkout(branchToCheckout, null, false, false, true, m, p);
      }).execute();
      return true;
   }

   /**
    * Throws IllegalArgumentException with a parameter number in the message.
    */
   private static void throwNullArgument(int argIndex) {
      Object[] args = new Object[]{"0"};
      switch (argIndex) {
         case 1:
            args[0] = "1";
            break;
         case 2:
            args[0] = "2";
            break;
         case 3:
            args[0] = "3";
            break;
         case 4:
            args[0] = "4";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
