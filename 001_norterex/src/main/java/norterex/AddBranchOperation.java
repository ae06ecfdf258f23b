/*
 * Background operation that creates a local branch, sets up upstream tracking and, when asked,
 * checks the branch out. It reads the branch, the overwrite flag and an explicit remote from the
 * BranchAddResult the dialog produced. Checkout is delegated to AddBranchJob through
 * SubmodulesUpdater, and the job reads progressOwner and parentWindow from this object. The change
 * listener is notified on each path that returns normally.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddBranchOperation extends SingleRepositoryOperation {
   @NotNull
   private final BranchAddResult request;
   private final boolean checkout;
   private final boolean confirmOverwrite;
   /**
    * Package-visible so AddBranchJob can pass it to StashOnDemand; it may be null.
    */
   final GlobalStashSettingsProvider progressOwner;
   private final OperationHost callbacks;
   private final ExecutorProvider execution;
   final ShellScope parentWindow;
   /**
    * Null means no explicit start point is given to the branch command.
    */
   private final NamedRef2 startPoint;

   /**
    * progressOwner and startPoint may be null; the other reference arguments after paths are
    * null-checked after the superclass call.
    */
   public AddBranchOperation(RepoPaths paths, @NotNull BranchAddResult request, @Nullable NamedRef2 startPoint, boolean checkout, boolean confirmOverwrite, @Nullable GlobalStashSettingsProvider progressOwner, @NotNull OperationHost callbacks, @NotNull ExecutorProvider execution, @NotNull ShellScope parentWindow) {
      super(paths);
      if (request == null) {
         throwNullArgument(0);
      }

      if (callbacks == null) {
         throwNullArgument(1);
      }

      if (execution == null) {
         throwNullArgument(2);
      }

      if (parentWindow == null) {
         throwNullArgument(3);
      }

      this.request = request;
      this.startPoint = startPoint;
      this.checkout = checkout;
      this.confirmOverwrite = confirmOverwrite;
      this.progressOwner = progressOwner;
      this.callbacks = callbacks;
      this.execution = execution;
      this.parentWindow = parentWindow;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient repo, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changedListener, @NotNull ProgressSink progress, @NotNull Flag abort) throws GitException {
      if (context == null) {
         throwNullArgument(4);
      }

      if (repo == null) {
         throwNullArgument(5);
      }

      if (output == null) {
         throwNullArgument(6);
      }

      if (changedListener == null) {
         throwNullArgument(7);
      }

      if (progress == null) {
         throwNullArgument(8);
      }

      if (abort == null) {
         throwNullArgument(9);
      }

      // The branch is created before any tracking or checkout, so those later steps refer to a ref
      // that exists; the request's overwrite flag goes straight to the branch command.
      CommitRef3 branch = this.request.getBranch();
      boolean overwrite = this.request.isOverwrite();
      CommitRef3 remoteBranch = this.request.getRemoteBranch();
      OperationsLog.debug("Add branch " + context + " (branch=" + branch + ";startPoint=" + this.startPoint + ";checkoutBranch=" + this.checkout + ";overwrite=" + overwrite + ";remoteBranchToTrack=" + remoteBranch + ")");
      repo.createBranchCommand().create(branch, this.startPoint, overwrite, output.getMonitor());
      // track the chosen remote branch, or the start point if it is a remote branch
      if (remoteBranch != null) {
         // An explicit remote must be a remote branch, and the assertion enforces that.
         Assertions.assertTrue(remoteBranch.hasRemote());
         RemoteConfig.configureTracking(branch, remoteBranch, output.getMonitor(), repo);
      } else if (this.startPoint instanceof CommitRef3) {
         CommitRef3 startRef = (CommitRef3)this.startPoint;
         if (startRef.hasRemote()) {
            RemoteConfig.configureTracking(branch, startRef, output.getMonitor(), repo);
         }
      }

      if (this.checkout) {
         // confirmOverwrite is true only for a checkout with local changes present. If
         // shouldConfirmSubmodules then returns false, the checkout is skipped, but the branch
         // already created stays and listeners are still notified.
         if (this.confirmOverwrite && !CheckoutOperation.shouldConfirmSubmodules(branch, repo.openRepository(), this.parentWindow)) {
            changedListener.notifyChanged(context, ChangeType.INFINITY, false);
            return null;
         }

         // The checkout runs as an AddBranchJob under SubmodulesUpdater with OnOffAlways.on.
         SubmodulesUpdater.runUpdate(new AddBranchJob(this, branch), OnOffAlways.on, repo, this.callbacks, this.execution, output, changedListener, progress, abort);
      }

      // Listeners are told about the new ref and any checkout.
      changedListener.notifyChanged(context, ChangeType.INFINITY, false);
      return null;
   }

   /**
    * Throws IllegalArgumentException with a parameter number in the message.
    */
   private static void throwNullArgument(int argIndex) {
      Object[] args = new Object[]{"0"};
      switch (argIndex) {
         case 1:
            args[0] = "6";
            break;
         case 2:
            args[0] = "7";
            break;
         case 3:
            args[0] = "8";
            break;
         case 4:
            args[0] = "0";
            break;
         case 5:
         default:
            args[0] = "1";
            break;
         case 6:
            args[0] = "2";
            break;
         case 7:
            args[0] = "3";
            break;
         case 8:
            args[0] = "4";
            break;
         case 9:
            args[0] = "5";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
