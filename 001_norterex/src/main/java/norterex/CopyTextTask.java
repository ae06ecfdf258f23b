/*
 * Action that copies a fixed string to the clipboard through DisplayManager when it runs.
 */
package norterex;

class CopyTextTask extends Action {
  final String text;

  CopyTextTask(UrlLinkAction owner, String actionName, String value) {
    super(actionName);
    this.text = value;
  }

  @Override
  protected void execute() {
    DisplayManager.copyToClipboard(text);
  }
}
