package norterex;

class CopyIdAction3 extends Action
{
  final String text;

  /**
   * text1 is the value copied; text is only the menu label.
   */
  CopyIdAction3(CommitLinkHandler owner, String text, String text1)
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
