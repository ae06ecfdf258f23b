package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single-line text field with an optional label; the password flag masks the typed characters.
 */
public class TextField extends TextFieldBase {
  private final Text text;
  private final Control control;

  @NotNull
  public static TextField create(@Nullable String label, @NotNull Composite parent) {
    // The shortcut factories all make a non-password field without a tool tip.
    return new TextField(label, false, parent);
  }

  /**
   * Same as create.
   */
  @NotNull
  public static TextField of(@Nullable String label, @NotNull Composite parent) {
    return create(label, parent);
  }

  @NotNull
  public static TextField createWithLabel(@Nullable String label, @NotNull Composite parent) {
    return create(label, parent);
  }

  public TextField(@Nullable String label, boolean password, @NotNull Composite parent) {
    this(label, password, (String) null, parent);
  }

  public TextField(@Nullable String label, boolean password, @Nullable String toolTip, @NotNull Composite parent) {
    super(label, parent);
    // SWT.PASSWORD is added to the border style only for a password field.
    this.text = WidgetFactory.createTextWithFlags(parent, password ? SWT.BORDER | SWT.PASSWORD : SWT.BORDER);
    // Without a wrapper the control is the text itself.
    this.control = this.text;
    this.bind(this, this.text);
    // A null tool tip leaves the text's tool tip unset.
    if (toolTip != null) {
      this.text.setToolTipText(toolTip);
    }
  }

  /**
   * The text is created in the wrapped parent, and the wrapped text is what getControl returns.
   */
  public TextField(@Nullable String label, boolean password, @NotNull ContentWrapper wrapper, @NotNull Composite parent) {
    super(label, parent);
    // wrap is called twice: on the parent to get the text's parent, and on the text to get the
    // control that getControl returns.
    this.text = WidgetFactory.createTextWithFlags(wrapper.wrap(parent), password ? SWT.BORDER | SWT.PASSWORD : SWT.BORDER);
    this.bind(this, this.text);
    this.control = wrapper.wrap(this.text);
  }

  @Override
  @NotNull
  public Control getControl() {
    return this.control;
  }

  @Override
  @NotNull
  public Text textWidget() {
    return this.text;
  }
}
