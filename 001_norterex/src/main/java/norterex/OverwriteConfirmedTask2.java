/*
 * Handler for the overwrite question: when invoked, it passes the consumer a BranchAddResult for
 * the stored branch with overwrite set to true.
 */
package norterex;

import java.util.function.Consumer;

class OverwriteConfirmedTask2 extends OptionHandler2 {
   final Consumer resultConsumer;
   final CommitRef3 branch;

   OverwriteConfirmedTask2(DefaultBranchAddChecker checker, Consumer resultConsumer, CommitRef3 branch) {
      this.resultConsumer = resultConsumer;
      this.branch = branch;
   }

   @Override
   protected void resetCache() {
      this.resultConsumer.accept(new BranchAddResult(this.branch, true, null));
   }
}
