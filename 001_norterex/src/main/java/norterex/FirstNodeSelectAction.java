package norterex;

/**
 * Select first for all {@link TextEditor} instances on select action
 */
public final class FirstNodeSelectAction extends GroupListenerBase {

  public FirstNodeSelectAction(final TextPane textPane) {
    super(textPane);
    // refreshGroup runs last, after the base constructor, to apply the action to the editors
    // already present.
    refreshGroup();
  }

  //
  // GroupListenerBase interface
  //

  @Override
  protected boolean matchesItem(final TextEditor editor) {
    // Applies to every editor in the pane.
    return true;
  }

  @Override
  protected void processItem(final TextEditor editor) {
    editor.selectFirst();
  }
}
