/*
 * For editor items whose selection mode is CHARACTERS, opens a find/replace dialog, with no-op
 * handling when it closes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SelectCharactersAction extends GroupListenerBase {
  private final TextPane model;
  private final ShellScope context;
  private final SearchSettingsHolder options;

  public SelectCharactersAction(
    @NotNull TextPane model, @NotNull SearchSettingsHolder options, @NotNull ShellScope context) {
    super(model);
    this.options = options;
    this.context = context;
    this.model = model;
    refreshGroup();
  }

  @Override
  protected boolean matchesItem(TextEditor item) {
    return item.getSelectionMode() == TextSelectionMode.CHARACTERS;
  }

  @Override
  protected void processItem(TextEditor item) {
    // The matched item itself is not used; the dialog always targets the model's active editor.
    TextEditor editor = model.getActiveEditor();
    new FindReplaceDialog(true, editor, options, context).show(OptionHandler.NO_OP);
  }
}
