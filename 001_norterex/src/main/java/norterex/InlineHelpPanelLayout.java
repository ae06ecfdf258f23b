/*
 * Lays out an InlineHelpPanel. With help hidden, the provided control fills the container.
 * Otherwise the help text and the close label share a strip with 6 px margins, placed below the
 * control or above it when helpOnTop is set, and a border rectangle is computed around that strip.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class InlineHelpPanelLayout extends Layout
{
  final InlineHelpPanel panel;

  InlineHelpPanelLayout(InlineHelpPanel panel)
  {
    this.panel = panel;
  }

  protected Point computeSize(Composite container, int wHint, int hHint, boolean flushCache)
  {
    // The hints are ignored; the preferred width is always the provided control's.
    Point helpControl = Sizes.preferredSize(panel.getHelpControl(), flushCache);

    if (!panel.isHelpVisible())
    {
      return helpControl;
    }

    Point hideButton = Sizes.preferredSize(panel.toggleLabel, flushCache);
    // The text is wrapped to the width it would get in a container as wide as the control, so the
    // height it measures matches that width.
    int helpWidth = availableWidth(helpControl.x, hideButton);
    Point styledTextSize = panel.helpText.computeSize(helpWidth, SWT.DEFAULT);
    // The control height plus the text height capped at 150, plus 12 for margins; a 400x200
    // control with 220 px of text gives 400x362.
    int preferredHeight = helpControl.y + Math.min(150, styledTextSize.y) + 12;

    return new Point(helpControl.x, preferredHeight);
  }

  protected void layout(Composite container, boolean flushCache)
  {
    boolean helpVisible = panel.isHelpVisible();
    panel.toggleLabel.setVisible(helpVisible);
    panel.helpText.setVisible(helpVisible);

    Control providedControl = panel.getHelpControl();
    Point containerSize = container.getSize();

    if (!helpVisible)
    {
      // Whole panel is the area for the provided control
      Sizes.setBounds(0, 0, containerSize.x, containerSize.y, providedControl);
      return;
    }

    // Components for the help area
    Point hideButton = Sizes.preferredSize(panel.toggleLabel, flushCache);
    Point helpControl = Sizes.preferredSize(providedControl, flushCache);
    int helpWidth = availableWidth(containerSize.x, hideButton);
    Point styledTextSize = panel.helpText.computeSize(helpWidth, SWT.DEFAULT);

    // The control keeps at least its preferred height and receives any spare height, so the text
    // area may be shorter than its content.
    int helpSize = Math.max(containerSize.y - styledTextSize.y - 12, helpControl.y);
    // With a container 300 high, text 80 and a control preferring 100, helpSize is 208 and the
    // text gets 80.
    int helpMinusMargins = containerSize.y - helpSize - 12;

    int helpControlTop;
    int helpFooterTop;
    if (panel.helpOnTop)
    {
      // Help on top: the control sits at the bottom and the border encloses the strip from the top
      // edge.
      helpControlTop = containerSize.y - helpSize;
      helpFooterTop = 6;
      panel.borderRect = new Rectangle(0, 0, containerSize.x - 1, containerSize.y - helpSize);
    }
    else
    {
      helpControlTop = 0;
      helpFooterTop = helpSize + 6;
      // Help below: the border starts 3 px above the text, and its bottom edge lands on the
      // container's last pixel row (height - 1).
      panel.borderRect = new Rectangle(0, helpFooterTop - 3, containerSize.x - 1, containerSize.y - helpSize - 6 + 2);
    }

    Sizes.setBounds(0, helpControlTop, containerSize.x, helpSize, providedControl);
    // The label follows the text after a 6 px gap; with the 6 px left margin, that puts it at
    // helpWidth + 12.
    Sizes.setBounds(helpWidth + 12, helpFooterTop, hideButton.x, hideButton.y, panel.toggleLabel);
    Sizes.setBounds(6, helpFooterTop, helpWidth, helpMinusMargins, panel.helpText);
  }

  private int availableWidth(int containerWidth, Point hideButton)
  {
    // Reserves the label width plus 18 px, made up of a 6 px left margin, a 6 px gap and a 6 px
    // right margin.
    return containerWidth - hideButton.x - 18;
  }
}
