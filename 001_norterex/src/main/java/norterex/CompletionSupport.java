/*
 * Drives completion for one attached Text, Combo or StyledText, which it wraps in a target. A
 * subclass supplies computeItems, and the support calls it with the caret context whenever a
 * request fires, then shows or hides the popup with the result. The shortcut (Ctrl+Space or
 * Alt+Space, chosen by a property) forces a request, and other keys only refresh an open popup,
 * later on the display thread.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompletionSupport {

  /**
   * Read once when the class is initialised, so later changes to the property do not change the
   * shortcut.
   */
  private static final boolean altAsModifier = new CompletionProperties().getValueSynchronized();

  public static final ControlLayout sharedPool =
      ControlLayout.of(altAsModifier ? SWT.ALT : SWT.CTRL, ' ');

  private static ControlLayout defaultPool = sharedPool;

  protected abstract void computeItems(@NotNull CaretContext lastCaretLineContext,
                                       @NotNull Control control, @NotNull StreamingCallback callback2);

  @NotNull
  public static ControlLayout getPool() {
    ControlLayout pool = defaultPool;
    if (pool == null) {
      nullCheckFailed(0);
    }
    return pool;
  }

  /**
   * Registered as a display filter rather than on the control, so the popup sees keys and
   * traversals from any widget; with no popup the events are ignored.
   */
  final Listener eventListener = event -> {
    if (event.type == SWT.Traverse) {
      if (this.popup != null) {
        this.popup.handleTraverse(event);
      }
    } else if (event.type == SWT.KeyDown) {
      if (this.popup != null) {
        this.popup.handleKey(event);
      }
    } else if (event.type == SWT.FocusOut) {
      forwardToPopup(event);
    }
  };

  CompletionTarget target;
  CompletionPopup popup;

  protected CompletionSupport() {
  }

  public final void attachToText(Text text) {
    install(new TextWidgetTarget(this, text));
  }

  public final void attachToCombo(Combo combo) {
    install(new ComboTarget(this, combo));
  }

  public final void attachToStyledText(StyledText styledText) {
    install(new StyledTextTarget(this, styledText));
  }

  /**
   * Subclasses may override this so that typing a given character opens the popup once the key has
   * been applied; the default returns false.
   */
  protected boolean isTriggerChar(char ch) {
    return false;
  }

  protected boolean isTriggerText(@NotNull String context) {
    if (context == null) {
      nullCheckFailed(2);
    }
    return false;
  }

  public boolean isPopupShown() {
    return popup != null;
  }

  protected void addDefaultProvider(ControlState controlState) {
    addProvider(0, false, controlState);
  }

  /**
   * Registers column "c" + index on the given state; the default provider is column 0 and is not
   * editable.
   */
  protected final void addProvider(int index, boolean enabled, ControlState controlState) {
    controlState.addColumn(new IndexedCompletionProvider(this, "c" + index, enabled, index));
  }

  private boolean canComplete(@NotNull CompletionItem proposal, @NotNull CompletionRequest request, @NotNull CompletionOwner
      completionOwner) {
    if (proposal == null) {
      nullCheckFailed(3);
    }
    if (request == null) {
      nullCheckFailed(4);
    }
    if (completionOwner == null) {
      nullCheckFailed(5);
    }
    return false;
  }

  private void forwardToPopup(Event event) {
    if (popup != null)
      popup.handleFocus(event);
  }

  private void install(CompletionTarget control) {
    // A support may be attached to only one widget, and a second attach call is rejected by this
    // assertion.
    Assertions.assertTrue(this.target == null);
    this.target = control;
    control.getControl().addListener(SWT.KeyDown, event -> {
      boolean trigger = getPool().matches(event);
      if (trigger) {
        // Cancels the shortcut key so the widget does not also insert the space, then requests
        // completion at once.
        event.doit = false;
        event.type = SWT.None;
        updatePopup(true);
      } else {
        boolean triggerChar = isTriggerChar(event.character);
        // Deferred so the widget has applied the key before the caret context is read.
        DisplayManager.asyncExec(() -> updatePopup(triggerChar), control.getControl());
      }
    });
  }

  private void updatePopup(boolean trigger) {
    // Without an open popup, only an explicit trigger starts a new completion.
    if (popup == null && !trigger)
      return;

    computeItems(target.getCaretContext(), target.getControl(), new CompletionResultCallback(this));
  }

  void showPopup(@Nullable CompletionRequest request) {
    if (request == null) {
      if (popup != null) {
        popup.hide();
      }

      return;
    }

    // The popup and its FocusOut, KeyDown and Traverse filters are created on the first non-null
    // request and reused afterwards.
    if (popup == null) {
      Control control = target.getControl();
      Display display = control.getDisplay();
      popup = new ControlCompletionPopup(this, control, display, control);
      display.addFilter(SWT.FocusOut, eventListener);
      display.addFilter(SWT.KeyDown, eventListener);
      display.addFilter(SWT.Traverse, eventListener);
    }

    // Redraw is off while the caret point is measured, since StyledTextTarget moves the selection
    // to do it; the finally block turns it back on even if measuring throws.
    target.getControl().setRedraw(false);
    Point location;
    try {
      location = target.getCaretPoint(request.caret);
    } finally {
      target.getControl().setRedraw(true);
    }

    popup.show(request, request.items, request.selected, location);
  }

  private static void nullCheckFailed(int argNo) {
    switch( argNo ) {
    default:
    case 0:
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      // Argument 0 reports a null return, 4 and 5 report parameter indexes 1 and 2, and the other
      // numbers report index 0.
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", argNo == 4 ? "1" : argNo == 5 ? "2" : "0"));
    }
  }
}
