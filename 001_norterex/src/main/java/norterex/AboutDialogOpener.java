/*
 * Keeps at most one about dialog open. show first calls DisplayManager.checkSwtThread() and brings
 * an already open dialog's shell to the front. Otherwise it remembers the scope, prepares an
 * installation-update task for the current build and opens an AboutDialog whose close callback
 * clears the scope, so the next call opens a fresh dialog.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AboutDialogOpener
{
   public AboutDialogOpener(@NotNull AppPaths paths, @NotNull DistributedReviewSession session, @NotNull Executor executor, @NotNull AppRestarter restarter)
   {
      this.paths = paths;
      this.session = session;
      this.executor = executor;
      this.restarter = restarter;
   }

   public void show(@NotNull ShellScope shellScope)
   {
      DisplayManager.checkSwtThread();

      if (this.currentScope != null)
      {
         ShellManager.activate(this.currentScope);
         return;
      }

      this.currentScope = shellScope;

      final Runnable updateTask = new InstallationUpdater(this.executor).prepareInstallationUpdate(NorteRexBuild.getInstance(), shellScope);
      new AboutDialog(updateTask, this.paths, this.session, this.executor, this.restarter, shellScope)
         .show(v -> this.currentScope = null);
   }

   private final AppPaths paths;
   private final DistributedReviewSession session;
   private final Executor executor;
   private final AppRestarter restarter;
   /**
    * Non-null while a dialog is open: it is set before the dialog is shown and reset by the
    * dialog's close callback.
    */
   @Nullable
   private ShellScope currentScope;
}
