package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the user choose the syntax of a DiffPanel's contents; without a model the syntax is none.
 */
final class ChangesSyntaxAction extends AbstractSyntaxHighlightingAction {
  private final DiffPanel panel;

  ChangesSyntaxAction(@NotNull final DiffPanel panel, @NotNull final ShellScope shellScope) {
    super(shellScope);
    this.panel = panel;
  }

  @Override
  @NotNull
  protected Language getSyntaxSettings() {
    return this.panel.model != null ? this.panel.model.getLanguage() : Language.None;
  }

  @Override
  protected void applySyntaxSettings(@NotNull final Language settings) {
    // The chosen language is handed to the panel as is, also when it is None.
    this.panel.applySyntax(settings);
  }
}
