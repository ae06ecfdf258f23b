/*
 * Dialog listener that records the user's answer under a preference key and then reports it to a
 * boolean callback.
 */
package norterex;

class RollbackDialogCallback extends AbstractOptionListener {
   final Preferences preferences;
   final String optionKey;
   final BooleanConsumer callback;

   RollbackDialogCallback(Preferences preferences, String optionKey, BooleanConsumer callback) {
      this.preferences = preferences;
      this.optionKey = optionKey;
      this.callback = callback;
   }

   @Override
   protected void resetCache() {
      this.finish(false);
   }

   @Override
   protected void onCancel() {
      this.finish(true);
   }

   /**
    * The stored preference is the negation of the value given to the callback: resetCache stores
    * true and passes false, while onCancel stores false and passes true.
    */
   private void finish(boolean dontShowAgain) {
      this.preferences.putBoolean(this.optionKey, !dontShowAgain);
      this.callback.accept(dontShowAgain);
   }
}
