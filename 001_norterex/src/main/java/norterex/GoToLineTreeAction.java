package norterex;

import java.util.function.IntConsumer;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Navigate to the selected line for all {@link TextEditor} instances on select action
 */
public final class GoToLineTreeAction extends GroupListenerBase {

  private final ShellScope shellScope;

  public static void showGoToLine(final int maxLine, @NotNull final Control control, @NotNull final ShellScope shellScope,
                                  @NotNull final IntConsumer target) {

    // create and asign dialog
    final GoToLineEditor dialog = new GoToLineEditor(maxLine, shellScope);
    // The dialog is placed at the control, then shown with the OK handler.
    dialog.setPositionControl(control);
    dialog.show(new GoToLineCallback(target, dialog));
  }

  public GoToLineTreeAction(@NotNull final TextPane textPane, @NotNull final ShellScope shellScope) {
    super(textPane);
    this.shellScope = shellScope;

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
    // Each editor gets its own dialog, bounded by that editor's line count.
    showGoToLine(editor.getRowCount(), editor.getControl(), shellScope,
        lineNumber -> editor.setCaretLine(lineNumber));
  }
}
