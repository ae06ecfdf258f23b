/*
 * A LabeledComposite whose child is a wrapping SWT Label in the given font, so its text breaks
 * within the width hint the parent constructor computes.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

class LabelPanel extends LabeledComposite
{
  final Font font;

  LabelPanel(String text, int maxDefaultWidth, IntCounter counter, Composite parent, Font font) {
    // assigned before super(): the super constructor already calls createChild()
    this.font = font;
    super(text, maxDefaultWidth, counter, parent);
  }

  @Override
  protected Label createChild() {
    Label content = new Label(this, SWT.WRAP);
    content.setFont(font);
    return content;
  }

  /**
   * Every text set here, including the one-word-per-line measuring text, first goes through
   * MnemonicText.escape.
   */
  @Override
  protected void setChildText(String text, Control content) {
    ((Label)content).setText(MnemonicText.escape(text));
  }
}
