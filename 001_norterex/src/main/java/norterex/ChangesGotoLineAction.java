package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Asks for a line and moves the caret of the DiffPanel's current view there; the line counts the
 * rows that the view shows.
 */
final class ChangesGotoLineAction extends Action {
  private final DiffPanel panel;
  private final ShellScope shellScope;

  ChangesGotoLineAction(@NotNull final DiffPanel panel, @NotNull final ShellScope shellScope) {
    this.panel = panel;
    this.shellScope = shellScope;
  }

  @Override
  protected boolean isEnabled() {
    // Enabled only while the panel holds a diff.
    return this.panel.getDiff() != null;
  }

  @Override
  protected void execute() {
    // The unified view when its card is on top, otherwise whichever side of the side by side pane
    // is current.
    final TextViewBase view = this.panel.container.getCurrentCard() == this.panel.unifiedControl
        ? this.panel.unifiedView : this.panel.sideBySideView.getCurrentView();
    final StyledText textWidget = view.getTextWidget();
    // The widget's line count bounds the input, so a line means a row of the shown text, not a
    // line of either file.
    GoToLineTreeAction.showGoToLine(textWidget.getLineCount(), textWidget, this.shellScope, line -> {
      view.moveCaretToLine(line);
      view.revealLine(line, null, null, null);
    });
  }
}
