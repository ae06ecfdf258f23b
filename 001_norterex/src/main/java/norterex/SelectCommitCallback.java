/*
 * Passes the commit chosen in a SelectCommitDialog to the given consumer when the OptionHandler2
 * hook resetCache runs.
 */
package norterex;

import java.util.function.Consumer;

class SelectCommitCallback extends OptionHandler2 {
   final Consumer consumer;
   final SelectCommitDialog dialog;

   SelectCommitCallback(Consumer consumer, SelectCommitDialog dialog) {
      this.consumer = consumer;
      this.dialog = dialog;
   }

   @Override
   protected void resetCache() {
      this.consumer.accept(this.dialog.getSelectedCommit());
   }
}
