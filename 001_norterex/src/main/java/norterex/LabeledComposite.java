/*
 * Base for panels holding one child made by a subclass in a margin-free, one-column grid, sized at
 * construction so that long text wraps at maxDefaultWidth.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class LabeledComposite extends Composite
{
  protected abstract Control createChild();
  protected abstract void setChildText(String text, Control content);

  private final Control content;

  protected LabeledComposite(String text, int maxDefaultWidth, IntCounter preferredWidth, Composite parent) {
    super(parent, SWT.NO_FOCUS);

    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    setLayout(layout);

    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    content = createChild();
    content.setLayoutData(layoutData);

    // Setting the text with every space turned into a newline measures the widest single word. The
    // counter and the cap are raised to that width so that no word is clipped. Example: natural
    // width 400, cap 250 and widest word 300 give a hint of 300.
    if (preferredWidth != null) {
      String shortLines = text.replace(' ', '\n');
      setChildText(shortLines, content);
      int minPreferredWidth = Sizes.computeLabelSize(content).x;
      preferredWidth.setAtLeast(minPreferredWidth);
      maxDefaultWidth = Math.max(minPreferredWidth, maxDefaultWidth);
    }

    setChildText(text, content);

    Point defaultSize = Sizes.computeLabelSize(content);

    layoutData.widthHint = Math.min(defaultSize.x, maxDefaultWidth);

    ThemeUtils.setSkinClass("inherit", this);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    content.setEnabled(enabled);
  }
}
