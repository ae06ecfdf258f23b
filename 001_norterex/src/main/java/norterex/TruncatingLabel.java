/*
 * A single-line label that shows its full text as a tooltip only while its current width is
 * smaller than the text needs; a resize listener keeps this up to date.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TruncatingLabel
{
  private final Label label;

  public TruncatingLabel(@NotNull Composite parent) {
    label = new Label(parent, SWT.NONE);
    // Placeholder text until setText is called.
    label.setText("...");
    Sizes.configureLabel(label);
    label.addListener(SWT.Resize, e -> updateTooltip());
  }

  public Control getControl() {
    return label;
  }

  /**
   * A null text is shown as empty.
   */
  public void setText(@Nullable String text) {
    if (text == null) {
      text = "";
    }
    label.setText(text);
    updateTooltip();
  }

  private void updateTooltip() {
    Point size = Sizes.computeLabelSize(label);
    if (label.getSize().x < size.x) {
      label.setToolTipText(label.getText());
    }
    else {
      label.setToolTipText(null);
    }
  }
}
