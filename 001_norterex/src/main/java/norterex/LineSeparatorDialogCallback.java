/*
 * Maps the dialog's two outcomes to the caller: resetCache passes selectedLineSeparator to the
 * consumer, and getValueSynchronized runs onCancel.
 */
package norterex;

import java.util.function.Consumer;

class LineSeparatorDialogCallback extends OptionHandler2 {
   final Consumer callback;
   final LineSeparatorDialog dialog;
   final Runnable onCancel;

   LineSeparatorDialogCallback(Consumer callback, LineSeparatorDialog dialog, Runnable onCancel) {
      this.callback = callback;
      this.dialog = dialog;
      this.onCancel = onCancel;
   }

   @Override
   protected void resetCache() {
      // Reads the field at call time, so it gets whatever hasChildShells stored, or null if that
      // has not run.
      this.callback.accept(this.dialog.selectedLineSeparator);
   }

   @Override
   protected void getValueSynchronized() {
      this.onCancel.run();
   }
}
