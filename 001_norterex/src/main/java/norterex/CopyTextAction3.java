package norterex;

class CopyTextAction3 extends Action {

  final CommitGraphNode commit;

  CopyTextAction3(NavigationPane model, String str, CommitGraphNode item) {
    super(str);
    commit = item;
  }

  @Override
  protected void execute() {
    // Copies the commit's text, as returned by getText, to the clipboard.
    DisplayManager.copyToClipboard(commit.getTitle());
  }
}
