package norterex;

class CopyTextAction3 extends Action {

  final CommitNode2 commit;

  CopyTextAction3(NavigationPane model, String str, CommitNode2 item) {
    super(str);
    commit = item;
  }

  @Override
  protected void execute() {
    // Copies the commit's text, as returned by getText, to the clipboard.
    DisplayManager.copyToClipboard(commit.getText());
  }
}
