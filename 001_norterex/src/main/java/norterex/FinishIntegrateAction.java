/*
 * A dialog option handler whose resetCache callback runs the stored IntegrateOperation's
 * integrate.
 */
package norterex;

class FinishIntegrateAction extends OptionHandler2 {
   final IntegrateOperation operation;

   FinishIntegrateAction(IntegrateOperation operation) {
      this.operation = operation;
   }

   @Override
   protected void resetCache() {
      this.operation.integrate();
   }
}
