/*
 * Handler that runs the stored action when invoked, so the flow can continue past the
 * remote-prefix warning.
 */
package norterex;

class RemotePrefixContinueTask extends OptionHandler2 {
   final Runnable action;

   RemotePrefixContinueTask(Runnable action) {
      this.action = action;
   }

   @Override
   protected void resetCache() {
      this.action.run();
   }
}
