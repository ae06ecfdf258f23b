/*
 * Base for editors backed by one SWT Text widget that subclasses supply through textWidget. Values
 * flow through that widget: setValue writes it and fires a change, getRawValue reads it back, and
 * once doFinish has run, every event of type 24 on the widget also fires a change. Most of the
 * public setters and getters are aliases that delegate to a few widget operations.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextFieldBase extends ValueEditor {
  /**
   * Must not return null; requireTextWidget turns a null into an IllegalStateException.
   */
  @NotNull
  public abstract Text textWidget();

  protected TextFieldBase(@Nullable String s, @NotNull Composite parent) {
    super(s, parent);
    // Subclasses may replace this set after super returns, as the multi-line and trimming fields
    // do.
    this.setCustomText(" \t");
  }

  /**
   * Writes the text, selects all of it, then fires the change directly rather than waiting for a
   * widget event.
   */
  @Override
  public final void setValue(@Nullable String newValue) {
    FocusSelection.setTextAndSelectAll(newValue, this.textWidget());
    this.fireChanged();
  }

  @Override
  protected String getRawValue() {
    return this.textWidget().getText();
  }

  @NotNull
  public Text requireTextWidget() {
    Text result = this.textWidget();
    if (result == null) {
      $$$reportNull$$$0(1);
    }

    return result;
  }

  /**
   * The listener is attached here rather than in the constructor, so typed changes fire only after
   * doFinish.
   */
  @Override
  protected void doFinish() {
    this.textWidget().addListener(24, (e) -> this.fireChanged());
  }

  @Override
  public void focus() {
    // Selects all only when nothing is selected, so an existing selection survives refocusing.
    FocusSelection.selectAllIfNoSelection(this.textWidget());
    super.focus();
  }

  @Override
  public boolean isModified() {
    return true;
  }

  @Override
  protected void onEnabledChanged() {
    // The label, when present, and the widget share the editor's enabled state.
    boolean doesSetEnabled = this.isEnabled();
    if (this.label != null) {
      this.label.setEnabled(doesSetEnabled);
    }

    this.textWidget().setEnabled(doesSetEnabled);
  }

  public final void setEditable2(boolean editable) {
    this.textWidget().setEditable(editable);
  }

  /**
   * A null hint becomes an empty message.
   */
  public final void setHint(@Nullable String hint) {
    this.textWidget().setMessage(StringUtils.nullToEmpty(hint));
  }

  @Override
  @NotNull
  public Control createControl() {
    return this.requireTextWidget();
  }

  /**
   * Guard 1, a null widget, throws IllegalStateException; others throw IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int guardIndex) {
    String message;
    switch (guardIndex) {
      case 1:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }
    Object[] newArgs;
    switch (guardIndex) {
      case 1:
        newArgs = new Object[0];
        break;
      default:
        newArgs = new Object[1];
    }

    Object[] args = newArgs;
    switch (guardIndex) {
      case 1:
        break;
      default:
        args[0] = "1";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (guardIndex) {
      case 1:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }

  // The names under which the dialogs reach the text widget

  @NotNull
  public final Text getTextControl() {
    return this.textWidget();
  }

  @NotNull
  public final Text getTextWidget() {
    return this.textWidget();
  }

  @NotNull
  public final Text getWidget() {
    return this.textWidget();
  }

  @NotNull
  public final Text getInputControl() {
    return this.textWidget();
  }

  @NotNull
  public final Text getLayoutControl() {
    return this.textWidget();
  }

  /**
   * The following setters are aliases over setSelection, setEditable2 and setWidthChars.
   */
  public final void selectAll() {
    this.textWidget().selectAll();
  }

  public final void setSelection(int start, int end) {
    this.textWidget().setSelection(start, end);
  }

  public final void setEditable(boolean editable) {
    this.setEditable2(editable);
  }

  /**
   * Sizes the field for the given number of characters.
   */
  public final void setWidthChars(int chars) {
    WidgetUtils.setTextWidthChars(chars, this.textWidget());
  }

  public final void setColumns(int chars) {
    this.setWidthChars(chars);
  }

  public final void setVisibleLength(int chars) {
    this.setWidthChars(chars);
  }

  /**
   * Caps how many characters can be entered, unlike the width setters.
   */
  public final void setTextLimit(int limit) {
    this.textWidget().setTextLimit(limit);
  }

  public final void select(int start, int end) {
    this.setSelection(start, end);
  }

  public final void selectRange(int start, int end) {
    this.setSelection(start, end);
  }

  public final void setSelectionRange(int start, int end) {
    this.setSelection(start, end);
  }

  public final void setVisibleChars(int chars) {
    this.setWidthChars(chars);
  }
}
