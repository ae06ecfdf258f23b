package norterex;

/**
 * Scroll to caret position for all {@link TextEditor} instances in character mode on select action
 */
public final class CharacterNodeFilterAction extends GroupListenerBase {

  public CharacterNodeFilterAction(final TextPane textPane) {
    super(textPane);
    refreshGroup();
  }

  //
  // GroupListenerBase interface
  //

  @Override
  protected boolean matchesItem(final TextEditor editor) {
    // Only editors in character selection mode scroll to the caret.
    return editor.getSelectionMode() == TextSelectionMode.CHARACTERS;
  }

  @Override
  protected void processItem(final TextEditor editor) {
    editor.scrollToCaret();
  }
}
