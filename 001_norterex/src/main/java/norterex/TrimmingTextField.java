/*
 * A single-line text field that can hold a value without showing it: setValue2 keeps a non-null
 * string in storedValue and fills the widget with nine blanks. getProcessedText returns
 * storedValue while the field counts as blank, otherwise the typed value. addTrimListener adds an
 * event-25 handler that rewrites inserted text of two or more characters through
 * StringUtils.surround, leaving the blank placeholder untouched.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrimmingTextField extends TextFieldBase {
  private final Text text;
  @Nullable
  private String storedValue;

  /**
   * Widens the custom characters beyond the base set, hooks focus selection and sets a
   * 15-character default width.
   */
  public TrimmingTextField(String label, @NotNull Composite parent) {
    super(label, parent);
    this.setCustomText(" \t\r\n");
    this.text = new Text(parent, 4196352);
    DisplayManager.getDispatcher().register(this.text);
    this.bind(this, this.text);
    FocusSelection.installFocusListener((Control) this.text);
    WidgetUtils.setTextWidthChars(15, this.text);
  }

  @Override
  @NotNull
  public Control getControl() {
    Text result = this.text;
    if (result == null) {
      $$$reportNull$$$0(1);
    }

    return result;
  }

  @Override
  @NotNull
  public Text textWidget() {
    Text result = this.text;
    if (result == null) {
      $$$reportNull$$$0(2);
    }

    return result;
  }

  @Override
  protected String getRawValue() {
    return this.text.getText();
  }

  /**
   * Example: after setValue2("abc") the widget holds nine blanks; if isBlank is then true the
   * result is "abc", otherwise getNonNullValue.
   */
  @Nullable
  public String getProcessedText() {
    return this.isBlank() ? this.storedValue : this.getNonNullValue();
  }

  /**
   * Null clears the field through setValue instead of storing anything behind a placeholder.
   */
  public void setValue2(@Nullable String text) {
    this.storedValue = text;
    if (text != null) {
      this.showPlaceholder();
    } else {
      this.setValue((String) null);
    }
  }

  /**
   * False whenever getValue is non-null; otherwise true when StringUtils.consistsOnlyOf finds only
   * spaces in the widget text.
   */
  public boolean isBlank() {
    return this.getValue() != null ? false : StringUtils.consistsOnlyOf(this.text.getText(), ' ');
  }

  /**
   * Changes the display width in characters, not the number of characters accepted.
   */
  public void setLimit(int n) {
    WidgetUtils.setTextWidthChars(n, this.text);
  }

  // blanks stand in for the stored value
  public void showPlaceholder() {
    this.setValue("         ");
  }

  public void addTrimListener() {
    this.text.addListener(25, (e) -> {
      // Single characters and the exact placeholder pass through unchanged; for other text the
      // handler reassigns e.text.
      if (e.text != null && e.text.length() >= 2 && !Objects.equals(e.text, "         ")) {
        e.text = StringUtils.surround(e.text, "\r\n\t ", true, true);
      }
    });
  }

  /**
   * Guards 1 and 2, a null widget, throw IllegalStateException; others throw
   * IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int guardIndex) {
    String message;
    switch (guardIndex) {
      case 1:
      case 2:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }
    Object[] newArgs;
    switch (guardIndex) {
      case 1:
      case 2:
        newArgs = new Object[0];
        break;
      default:
        newArgs = new Object[1];
    }

    Object[] args = newArgs;
    switch (guardIndex) {
      case 1:
      case 2:
        break;
      default:
        args[0] = "1";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (guardIndex) {
      case 1:
      case 2:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
