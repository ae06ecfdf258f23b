/*
 * A single step that resets bisect state; BisectResetCommand hands it to
 * SubmodulesUpdater.runUpdate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BisectResetOperation extends OperationStep {
   /**
    * Client captured at construction; run issues the reset through this one, not through its own
    * client parameter.
    */
   final RepositoryClient operationContext;

   BisectResetOperation(BisectResetCommand command, RepositoryClient context) {
      this.operationContext = context;
   }

   @Override
   public boolean run(@NotNull RepositoryClient client, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener info, @NotNull ProgressSink working, @NotNull Flag buffer) throws GitException {
      if (client == null) {
         nullArgument(0);
      }

      if (context == null) {
         nullArgument(1);
      }

      if (info == null) {
         nullArgument(2);
      }

      if (working == null) {
         nullArgument(3);
      }

      if (buffer == null) {
         nullArgument(4);
      }

      // Reset output goes to the context's monitor; the step reports true whenever the reset
      // returns without a GitException.
      this.operationContext.createBisectCommand().reset(context.getMonitor());
      return true;
   }

   /**
    * Codes 0 to 4 map one to one to run's parameter positions, e.g. code 3 (working) gives
    * Argument 3.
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
         case 3:
            args[0] = "3";
            break;
         case 4:
            args[0] = "4";
            break;
         default:
            args[0] = "0";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
