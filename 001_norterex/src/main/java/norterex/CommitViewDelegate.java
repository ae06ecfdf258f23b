/*
 * Adapts the panel's log view model to the TextHolder interface: reading returns the model's
 * commit draft, and writing stores the message back as that draft.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitViewDelegate implements TextHolder {
  final CommitViewPanel owner;

  CommitViewDelegate(CommitViewPanel owner) {
    this.owner = owner;
  }

  @Override
  @NotNull
  public CommitMessage getText() {
    CommitMessage message = owner.logView.getCommitDraft();
    return message;
  }

  @Override
  public void setText(@NotNull CommitMessage info, boolean replaceText) {
    owner.logView.setCommitDraft(info, replaceText);
  }
}
