package norterex;

/**
 * Opens the proxy configuration page for the dialog's settings.
 */
class RetryAction extends Action {
   final ProxyFailureDialog dialog;

   RetryAction(ProxyFailureDialog dialog, String s) {
      this.dialog = dialog;
      super(s);
   }

   @Override
   protected void execute() {
      (new ProxyConfigPage(this.dialog.host, this.dialog.settings, this.dialog.getScope())).open(OptionHandler.NO_OP);
   }
}
