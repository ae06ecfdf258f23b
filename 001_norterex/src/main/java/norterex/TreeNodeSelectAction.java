package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Koordination von Diff Editors für Such-/Ersetzungsaktionen.
 */
public final class TreeNodeSelectAction extends GroupListenerBase {

  private final FindSession findSession;

  public TreeNodeSelectAction(@NotNull final TextPane textPane,
                              @NotNull final SearchSettingsHolder searchSettingsHolder,
                              @NotNull final ShellScope shellScope) {
    super(textPane);

    // The active editor is looked up on each use, not fixed at construction.
    findSession = new FindSession(() -> textPane.getActiveEditor(), searchSettingsHolder, shellScope);

    // Must follow creating findSession, since processItem adds editors to it.
    refreshGroup();
  }

  //
  // GroupListenerBase interface
  //

  @Override
  protected boolean matchesItem(final TextEditor editor) {
    return true;
  }

  @Override
  protected void processItem(final TextEditor editor) {
    // Opens the find dialog on the active editor; the shared session keeps its search.
    findSession.startWith(editor);
  }

  @NotNull
  public Action getFindAction() {
    return findSession.findAction();
  }

  @NotNull
  public Action getReplaceAction() {
    return findSession.replaceAction();
  }
}
