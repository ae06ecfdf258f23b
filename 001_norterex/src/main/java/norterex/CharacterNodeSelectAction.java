package norterex;

/**
 * Select all for all {@link TextEditor} instances in character mode on select action
 */
public final class CharacterNodeSelectAction extends GroupListenerBase {

  public CharacterNodeSelectAction(final TextPane textPane) {
    super(textPane);
    refreshGroup();
  }

  //
  // GroupListenerBase interface
  //

  @Override
  protected boolean matchesItem(final TextEditor editor) {
    // Only editors in character selection mode are selected.
    return editor.getSelectionMode() == TextSelectionMode.CHARACTERS;
  }

  @Override
  protected void processItem(final TextEditor editor) {
    editor.selectAll2();
  }
}
