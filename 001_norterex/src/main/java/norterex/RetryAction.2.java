package norterex;

/**
 * Rechecks the server for a newer license.
 */
class RetryAction extends Action {
  final ExpiredLicensePanel panel;

  RetryAction(ExpiredLicensePanel panel, String text) {
    super(text);
    this.panel = panel;
  }

  @Override
  protected void execute() {
    panel.checkForUpdate();
  }
}
