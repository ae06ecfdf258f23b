package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The completion popup of a {@link CompletionSupport}: its columns come from the support's
 * providers, and an accepted item replaces the request's range in the target control.
 */
final class ControlCompletionPopup extends CompletionPopup {
  private final CompletionSupport support;
  private final Display display;
  private final Control control;

  ControlCompletionPopup(@NotNull CompletionSupport support, @NotNull Control owner, @NotNull Display display, @NotNull Control control) {
    this.support = support; // before super: its constructor calls configure, which reads it
    super(owner);
    this.display = display;
    this.control = control;
  }

  @Override
  protected void configure(ControlState table) {
    support.addDefaultProvider(table);
  }

  /**
   * A hidden popup is disposed, so the support creates a new one, with new display filters, for
   * the next request.
   */
  @Override
  protected void onDispose() {
    // A newer popup may already be registered; only this popup's own reference is cleared.
    if (support.popup == this) {
      support.popup = null;
    }
    // All three filters come off with the popup; the next popup adds its own.
    display.removeFilter(SWT.FocusOut, support.eventListener);
    display.removeFilter(SWT.KeyDown, support.eventListener);
    display.removeFilter(SWT.Traverse, support.eventListener);
  }

  /**
   * The caret goes behind the inserted value.
   */
  @Override
  protected void accept(@NotNull CompletionItem selected, @NotNull CompletionRequest request) {
    final String value = selected.getValue();
    // The range is passed end first, then start.
    support.target.replaceRange(value, value.length(), request.end, request.start);
    hide();
    // The control may be disposed while the popup was open, and setFocus on it would throw.
    if (!control.isDisposed()) {
      control.setFocus();
    }
  }
}
