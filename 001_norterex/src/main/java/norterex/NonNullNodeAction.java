package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Clears all read-only {@link TextEditor} instances on select action
 */
public final class NonNullNodeAction extends GroupListenerBase {

  public NonNullNodeAction(@NotNull final TextPane textPane) {
    super(textPane);
    refreshGroup();
  }

  //
  // GroupListenerBase interface
  //

  @Override
  protected boolean matchesItem(final TextEditor editor) {
    // Only read-only editors are cleared; editable editors are left untouched.
    return editor.isReadOnly();
  }

  @Override
  protected void processItem(final TextEditor editor) {
    editor.clear();
  }
}
