/*
 * A labelled, multi-line text editor: the constructor creates the Text widget through
 * WidgetFactory, binds it to this editor and gives it a preferred size from width and height. Both
 * getControl and textWidget hand back that one widget.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultiLineTextField extends TextFieldBase {
  private final Text text;

  /**
   * Editable by default.
   */
  public MultiLineTextField(@Nullable String label, boolean vertical, int width, int height, @NotNull Composite parent) {
    this(label, vertical, width, height, true, parent);
  }

  public MultiLineTextField(@Nullable String label, boolean vertical, int width, int height, boolean editable, @NotNull Composite parent) {
    super(label, parent);
    this.text = WidgetFactory.createTextField(vertical, editable, parent);
    this.bind(this, this.text);
    // Replaces the space-and-tab set given by the TextFieldBase constructor with one that adds
    // carriage return and line feed; this works only because it runs after super.
    this.setCustomText(" \t\r\n");
    Sizes.setPreferredSize(this.text, new Point(width, height));
  }

  @Override
  @NotNull
  public final Control getControl() {
    // A null widget here surfaces as an IllegalStateException through guard 2.
    Text result = this.text;
    if (result == null) {
      $$$reportNull$$$0(2);
    }

    return result;
  }

  @Override
  @NotNull
  public Text textWidget() {
    Text result = this.text;
    if (result == null) {
      $$$reportNull$$$0(3);
    }

    return result;
  }

  /**
   * Guards 2 and 3 mean a null return and throw IllegalStateException; any other index throws
   * IllegalArgumentException naming a parameter position.
   */
  private static void $$$reportNull$$$0(int guardIndex) {
    String message;
    switch (guardIndex) {
      case 2:
      case 3:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }
    Object[] newArgs;
    switch (guardIndex) {
      case 2:
      case 3:
        newArgs = new Object[0];
        break;
      default:
        newArgs = new Object[1];
    }

    Object[] args = newArgs;
    switch (guardIndex) {
      case 1:
        args[0] = "5";
        break;
      case 2:
      case 3:
        break;
      default:
        args[0] = "4";
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (guardIndex) {
      case 2:
      case 3:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
