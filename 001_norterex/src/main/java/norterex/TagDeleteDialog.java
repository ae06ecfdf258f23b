package norterex;

import java.util.List;
import java.util.Set;

/**
 * Confirmation for deleting tags that runs the deletion itself once affirmed. The tags are also
 * deleted from the remotes when remote entries are part of the branch panel's selection.
 */
class TagDeleteDialog extends OptionDialog {
  private final Set<? extends FsPath> selectedRemotes;
  private final RepoPaths repository;
  private final List<String> tagNames;
  private final CommandContext callback;

  TagDeleteDialog(String name, String title, String headline, String furtherInformation, String affirmLabel, boolean isWarning, ShellScope scope,
                  Set<? extends FsPath> selectedRemotes, RepoPaths repository, List<String> tagNames, CommandContext callback) {
    super(name, title, headline, furtherInformation, affirmLabel, isWarning, scope);
    this.selectedRemotes = selectedRemotes;
    this.repository = repository;
    this.tagNames = tagNames;
    this.callback = callback;
  }

  @Override
  protected void disposeShell(int option) {
    super.disposeShell(option);
    // 2 is the affirmation.
    if (option == 2) {
      BranchPanelDeleteAction.showStatus(new DeleteTagsOperation(repository, tagNames, !selectedRemotes.isEmpty()), "Delete", callback);
    }
  }
}
