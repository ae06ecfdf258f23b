/*
 * Resets a running bisect in one repository. runOnRepository wraps a BisectResetOperation in
 * SubmodulesUpdater.runUpdate with OnOffAlways.on, then notifies the change listener with
 * ChangeType.INFINITY for the task's scope. As a HostingQueryFactory it offers a CommitQuery for
 * the optional commit given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectResetCommand extends SingleRepositoryOperation implements HostingQueryFactory {
   /**
    * May be null, in which case createQuery offers no query.
    */
   @Nullable
   private final Sha1Digest commit;

   public BisectResetCommand(RepoPaths repository, @Nullable Sha1Digest commit) {
      super(repository);
      this.commit = commit;
   }

   @Override
   @Nullable
   public HostingQuery createQuery(@NotNull RefNameSet context) {
      if (context == null) {
         nullArgument(0);
      }

      return this.commit != null ? new CommitQuery(this.commit, context) : null;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext scope, @NotNull RepositoryClient client, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener info, @NotNull ProgressSink progressMon, @NotNull Flag secret) throws GitException {
      if (scope == null) {
         nullArgument(1);
      }

      if (client == null) {
         nullArgument(2);
      }

      if (context == null) {
         nullArgument(3);
      }

      if (info == null) {
         nullArgument(4);
      }

      if (progressMon == null) {
         nullArgument(5);
      }

      if (secret == null) {
         nullArgument(6);
      }

      LOG.info("Bisect " + scope + " reset");
      SubmodulesUpdater.runUpdate(new BisectResetOperation(this, client), OnOffAlways.on, client, null, null, context, info, progressMon, secret);
      // Follows the reset and any submodule update; a GitException from runUpdate skips this
      // notification.
      info.notifyChanged(scope, ChangeType.INFINITY, false);
      return null;
   }

   /**
    * Codes 1 to 6 are runOnRepository's parameters at positions 0 to 5; code 0, for createQuery's
    * context, also gives Argument 0.
    */
   private static void nullArgument(int n) {
      Object[] args = new Object[1];
      switch(n) {
         case 2:
            args[0] = "1";
            break;
         case 3:
            args[0] = "2";
            break;
         case 4:
            args[0] = "3";
            break;
         case 5:
            args[0] = "4";
            break;
         case 6:
            args[0] = "5";
            break;
         default:
            args[0] = "0";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
