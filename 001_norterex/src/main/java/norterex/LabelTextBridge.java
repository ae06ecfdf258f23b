/*
 * Connects an SWT Label to MnemonicItem by reading and writing the label's text directly.
 */
package norterex;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

class LabelTextBridge
  extends MnemonicItem
{
  final Label label;
  
  LabelTextBridge(Label label)
  {
    this.label = label;
  }
  
  @Override
  @NotNull
  protected String getText()
  {
    return this.label.getText();
  }
  
  @Override
  protected void setText(@NotNull String text)
  {
    this.label.setText(text);
  }
}
