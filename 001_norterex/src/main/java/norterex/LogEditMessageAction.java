/*
 * Menu action that edits a commit message from the log window. It applies when there is a single
 * entry, or a selected node together with an empty selected-commits list. For a locked node it
 * starts the last-commit editor; otherwise it passes the node's current message to
 * EditTaskCreator.applyEdit. Its key stroke comes from the editor's menu configuration.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogEditMessageAction
  extends AbstractTreeFilter
{
  private final EditMessageSupport editor;
  private final ActionContext2 repository;
  private final ActionOptions context16;
  
  public LogEditMessageAction(@NotNull LogWindowSelection selection, @NotNull ActionContext2 repository, @NotNull ActionOptions context16, @NotNull RewriteCallback callback)
  {
    super("Edit Message", selection, repository, context16);
    this.repository = repository;
    this.context16 = context16;
    this.editor = new EditTaskCreator(this, callback, context16.getEditorPair().getFirst(), repository, context16);
    setKeyStroke(this.editor.configureMenu(this));
  }
  
  @Override
  protected boolean matches(@NotNull CommitSelection3 commitSelection)
  {
    // Example: with no single entry, an empty commit list and a selected node, the result is true;
    // with no single entry and a non-empty commit list, it is false.
    return (commitSelection.getSingleEntry() != null) || ((commitSelection.getSelectedCommits().isEmpty()) && (commitSelection.getSelected() != null));
  }
  
  @Override
  protected void applyNode(@NotNull CommitSelection3 commitSelection)
  {
    CommitNodeAdapter node = findEditTarget(commitSelection);
    if (node == null) {
      return;
    }
    // Locked nodes skip the rewrite path and go to EditLastCommitMessage.start for the node's
    // repository.
    if (node.isLocked())
    {
      LogMessageSelector messageSelector = new LogMessageSelector(node.getRepository(), this.repository.getCacheProvider(), this.context16);
      
      EditLastCommitMessage.start(node.getRepository(), this.repository, messageSelector, this.context16);
    }
    else
    {
      this.editor.applyEdit(node, node.getMessage());
    }
  }
  
  @Override
  @Nullable
  protected Boolean matchOverride(@NotNull CommitSelection3 commitSelection)
  {
    return EditMessageSupport.checkLocked(commitSelection);
  }
  
  protected int compareCommit(@NotNull LogWindowSelection selection)
  {
    // Returns 1 when a target exists and -1 when none does; it never returns 0.
    return findEditTarget(selection.getSortOrder()) != null ? 1 : -1;
  }
  
  // Prefers the single entry and falls back to the selected commit.
  @Nullable
  private CommitNodeAdapter findEditTarget(CommitSelection3 commitSelection)
  {
    CommitNodeAdapter node = commitSelection.getSingleEntry();
    if (node == null) {
      node = commitSelection.getSelected();
    }
    return node;
  }
}
