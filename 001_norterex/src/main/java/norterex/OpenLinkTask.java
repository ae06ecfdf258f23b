/*
 * Action that opens a fixed URL with BrowserLauncher when it runs.
 */
package norterex;

class OpenLinkTask extends Action {
  final String target;

  OpenLinkTask(UrlLinkAction owner, String actionName, String url) {
    super(actionName);
    this.target = url;
  }

  @Override
  protected void execute() {
    BrowserLauncher.open(this.target);
  }
}
