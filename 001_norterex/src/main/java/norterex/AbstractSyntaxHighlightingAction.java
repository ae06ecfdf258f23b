/*
 * Opens a language picker that starts from the current language and, through a close handler,
 * hands the chosen language back to the subclass. The factory returns the concrete TextPane-backed
 * subclass, and the action is enabled only while LineTextEditor.SYNTAX_ENABLED is true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSyntaxHighlightingAction extends Action {
  private final ShellScope conflictHandler;

  public static AbstractSyntaxHighlightingAction create(@NotNull TextPane textPane, @NotNull ShellScope conflictHandler) {
    return new SyntaxHighlightingAction(conflictHandler, textPane);
  }

  protected AbstractSyntaxHighlightingAction(@NotNull ShellScope conflictHandler) {
    this.conflictHandler = conflictHandler;
  }

  @NotNull
  protected abstract Language getSyntaxSettings();

  protected abstract void applySyntaxSettings(@NotNull Language settings);

  @Override
  protected boolean isEnabled() {
    return LineTextEditor.SYNTAX_ENABLED;
  }

  @Override
  protected void execute() {
    Language fontName = getSyntaxSettings();
    SyntaxHighlightingDialog dialog = new SyntaxHighlightingDialog(fontName, conflictHandler);
    // The handler holds this action so it can call applySyntaxSettings with the dialog's final
    // settings.
    dialog.show(new SyntaxHighlightingCloseHandler(this, dialog));
  }
}
