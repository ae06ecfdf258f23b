/*
 * Receives callbacks from MarkupTextBuilder.render and turns formatted and named spans into
 * StyleRange objects appended to the shared list, while bullets are written straight into the
 * StyledText.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

class StyleRangeCollector implements RangeListener
{
  final List ranges;
  final StyledText text;
  final StyleRange bulletRange;

  StyleRangeCollector(List ranges, StyledText text, StyleRange bulletRange) {
    this.ranges = ranges;
    this.text = text;
    this.bulletRange = bulletRange;
  }

  /**
   * Plain ranges need no style and are ignored.
   */
  @Override
  public void handleRange(int start, int len) {
  }

  @Override
  public void handleRangeFlags(int start, int end, boolean bold, boolean italic, boolean underline, boolean needFont) {
    StyleRange r = new StyleRange();
    r.start = start;
    // End is exclusive: start 5 and end 12 give a 7-character range.
    r.length = end - start;
    if (needFont) {
      r.font = DisplayManager.getDispatcher().getFont();
    }
    r.fontStyle = (bold ? SWT.BOLD : 0) | (italic ? SWT.ITALIC : 0);
    r.underline = underline;
    ranges.add(r);
  }

  @Override
  public void handleNamedRange(int start, int end, String name) {
    StyleRange r = new StyleRange();
    r.start = start;
    r.length = end - start;
    r.underline = true;
    r.underlineStyle = SWT.UNDERLINE_LINK;
    // The link name is stored in the range's data.
    r.data = name;
    WidgetUtils.applyLinkStyle(r, text.getDisplay());
    ranges.add(r);
  }

  @Override
  public void handleSpan(int start, int line) {
    text.setLineBullet(line, 1, new Bullet(bulletRange));
    // Wrapped lines are indented by the bullet's width so that they line up after the bullet.
    text.setLineWrapIndent(line, 1, bulletRange.metrics.width);
  }
}
