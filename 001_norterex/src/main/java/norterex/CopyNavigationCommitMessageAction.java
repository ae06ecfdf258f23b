/*
 * Copies the title of one commit, fixed at construction, to the clipboard when run.
 */
package norterex;

class CopyNavigationCommitMessageAction extends Action {

  final CommitGraphNode commit;

  CopyNavigationCommitMessageAction(NavigationPane model, String str, CommitGraphNode item) {
    super(str);
    commit = item;
  }

  @Override
  protected void execute() {
    DisplayManager.copyToClipboard(commit.getTitle());
  }
}
