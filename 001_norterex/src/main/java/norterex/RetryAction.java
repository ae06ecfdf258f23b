package norterex;

/**
 * Retry of a failed attempt: in the proxy failure dialog it opens the proxy configuration page for
 * the dialog's settings; in the expired licence panel it rechecks the server for a newer license.
 */
class RetryAction extends Action {
   final ProxyFailureDialog dialog;
   final ExpiredLicensePanel panel;

   RetryAction(ProxyFailureDialog dialog, String s) {
      this.dialog = dialog;
      this.panel = null;
      super(s);
   }

   RetryAction(ExpiredLicensePanel panel, String text) {
      super(text);
      this.dialog = null;
      this.panel = panel;
   }

   @Override
   protected void execute() {
      if (this.panel != null) {
         panel.checkForUpdate();
         return;
      }
      (new ProxyConfigPage(this.dialog.host, this.dialog.settings, this.dialog.getScope())).show(OptionHandler.NO_OP);
   }
}
