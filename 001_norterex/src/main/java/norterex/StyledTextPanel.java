/*
 * A LabeledComposite whose child is a read-only StyledText showing markup parsed by DialogOptions,
 * with link handling installed by StyledTextLinkListener against the given StateStore.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class StyledTextPanel extends LabeledComposite
{
  final Font font;
  final StateStore textOptions;
  final DialogOptions markupParser;

  StyledTextPanel(String text, int maxDefaultWidth, IntCounter preferredWidth, Composite parent, Font font, StateStore textOptions, DialogOptions markupParser) {
    // assigned before super(): the super constructor already calls createChild() and setChildText()
    this.font = font;
    this.textOptions = textOptions;
    this.markupParser = markupParser;
    super(text, maxDefaultWidth, preferredWidth, parent);
  }

  @Override
  protected StyledText createChild() {
    StyledText content = ControlFactory.createStyledText(this, font);
    ThemeUtils.setSkinClass("inherit", content);
    // Copies the panel's background so the text area does not stand out from it.
    content.setBackground(getBackground());
    StyledTextLinkListener.install(content, textOptions);
    return content;
  }

  /**
   * Each call reparses the markup and replaces the whole text and its styles, including during the
   * measuring pass in LabeledComposite.
   */
  @Override
  protected void setChildText(String text, Control content) {
    ControlFactory.applyStyledText(text, markupParser, (StyledText) content);
  }
}
