/*
 * Text holder whose text is the commit draft in the panel's commit view; reads and writes go
 * straight through, and the replace flag is passed on unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CurrentSelectionHolder implements TextHolder {
  final WorkTreeFrame panel;

  CurrentSelectionHolder(WorkTreeFrame panel) {
    this.panel = panel;
  }

  @Override
  public @NotNull CommitMessage getText() {
    return panel.commitView.getCommitDraft();
  }

  @Override
  public void setText(@NotNull CommitMessage text, boolean replace) {
    panel.commitView.setCommitDraft(text, replace);
  }
}
