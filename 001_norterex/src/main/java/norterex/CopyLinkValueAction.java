/*
 * Menu action, labelled with the first string, that copies the second string to the clipboard.
 */
package norterex;

class CopyLinkValueAction extends Action
{
  final String text;

  CopyLinkValueAction(CommitLinkHandler owner, String text, String text1)
{
    super(text);
    this.text = text1;
  }

  @Override
  protected void execute()
  {
    DisplayManager.copyToClipboard(text);
  }
}
