/*
 * Binds the abstract syntax action to a TextPane: the dialog starts from the pane's language, and
 * the chosen one goes to setRenderState.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SyntaxHighlightingAction extends AbstractSyntaxHighlightingAction {
  final TextPane model;

  SyntaxHighlightingAction(ShellScope conflictHandler, TextPane textPane) {
    super(conflictHandler);
    this.model = textPane;
  }

  @NotNull
  @Override
  protected Language getSyntaxSettings() {
    return this.model.getLanguage();
  }

  @Override
  protected void applySyntaxSettings(@NotNull Language settings) {
    this.model.setRenderState(settings);
  }
}
