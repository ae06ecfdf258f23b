package norterex;

/**
 * Action that opens the target URL in the browser.
 */
class OpenLinkTask extends UiAction {
  final String target;

  OpenLinkTask(UrlLinkAction owner, String actionName, String url) {
    super(actionName);
    this.target = url;
  }

  @Override
  protected void run() {
    BrowserLauncher.open(this.target);
  }
}
