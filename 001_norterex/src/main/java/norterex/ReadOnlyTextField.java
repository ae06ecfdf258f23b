/*
 * A labelled text field that shows text rather than taking input: the constructor builds the Text
 * widget with fixed style flags, tags it with the "readOnly" skin class, binds it to the field and
 * on macOS gives it the parent's background. The create factories keep the default width, while
 * createReadOnly first shrinks the widget to one character column. The overloads taking text then
 * set it and select all of it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadOnlyTextField extends LabelledField {
  private final Text text;

  public static ReadOnlyTextField create(@Nullable String label, @NotNull Composite parent) {
    if (parent == null) {
      $$$reportNull$$$0(0);
    }

    return new ReadOnlyTextField(label, parent);
  }

  /**
   * Sets the text after construction, so a null text shows as empty.
   */
  public static ReadOnlyTextField create(@Nullable String label, String text, @NotNull Composite parent) {
    if (parent == null) {
      $$$reportNull$$$0(1);
    }

    ReadOnlyTextField result = create(label, parent);
    result.setText(text);
    return result;
  }

  /**
   * Sized for a single column through setVisibleColumns(1).
   */
  public static ReadOnlyTextField createReadOnly(@Nullable String label, @NotNull Composite parent) {
    if (parent == null) {
      $$$reportNull$$$0(2);
    }

    ReadOnlyTextField result = new ReadOnlyTextField(label, parent);
    result.setVisibleColumns(1);
    return result;
  }

  public static ReadOnlyTextField createReadOnly(@Nullable String label, String text, @NotNull Composite parent) {
    if (parent == null) {
      $$$reportNull$$$0(3);
    }

    ReadOnlyTextField result = createReadOnly(label, parent);
    result.setText(text);
    return result;
  }

  protected ReadOnlyTextField(@Nullable String label, @NotNull Composite parent) {
    super(label, parent);
    this.text = WidgetFactory.createTextWithFlags(parent, 2056);
    ThemeUtils.setSkinClass("readOnly", this.text);
    this.bind(this, this.text);
    if (Platform2.isMacOs()) {
      this.text.setBackground(parent.getBackground());
    }

  }

  @NotNull
  public final Text textWidget() {
    Text result = this.text;
    if (result == null) {
      $$$reportNull$$$0(5);
    }

    return result;
  }

  /**
   * Always reports modified.
   */
  @Override
  public boolean isModified() {
    return true;
  }

  /**
   * Null is shown as an empty string, and the whole new text is selected.
   */
  public void setText(@Nullable String text) {
    if (text == null) {
      text = "";
    }

    FocusSelection.setTextAndSelectAll(text, this.text);
  }

  /**
   * Requires n greater than zero. Example: n = 3 sizes the widget for "MMM" and then puts the
   * saved text back, so the content is unchanged while the new size stays.
   */
  public void setVisibleColumns(int n) {
    Assertions.assertTrue(n > 0);
    String saved = this.text.getText();
    // size the widget for n wide characters, then restore the content
    this.text.setText("M".repeat(n));
    Sizes.autoSize(this.text);
    this.text.setText(saved);
  }

  @Override
  @NotNull
  public Control getControl() {
    return this.textWidget();
  }

  /**
   * Guard 5, a null widget, throws IllegalStateException; the others throw
   * IllegalArgumentException naming a parameter position.
   */
  private static void $$$reportNull$$$0(int guardIndex) {
    String message;
    switch (guardIndex) {
      case 5:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }
    Object[] newArgs;
    switch (guardIndex) {
      case 5:
        newArgs = new Object[0];
        break;
      default:
        newArgs = new Object[1];
    }

    Object[] args = newArgs;
    switch (guardIndex) {
      case 1:
      case 3:
        args[0] = "2";
        break;
      case 5:
        break;
      default:
        args[0] = "1";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (guardIndex) {
      case 5:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
