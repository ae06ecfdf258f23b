/*
 * Creates the wrapping label panels used in dialogs and measures text widths for them. createLabel
 * and createLabelWithOptions translate the text through Localization first, and the Plain variants
 * use it as given. The first pair build a LabelPanel holding an SWT Label, and the second pair
 * build a StyledTextPanel whose markup DialogOptions parses. StyledTextPanel calls back into
 * createStyledText and applyStyledText here.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ControlFactory {

  public static Control createLabel(String s, Font font, int maxDefaultWidth, @NotNull Composite parent) {
    s = Localization.translateRequired(s, ComponentKind.label, parent);
    s = MnemonicText.escape(s);
    return createControl(s, font, maxDefaultWidth, null, parent);
  }

  public static Control createPlainLabel(String s, Font font, int maxDefaultWidth, @NotNull Composite parent) {
    s = MnemonicText.escape(s);
    return createControl(s, font, maxDefaultWidth, null, parent);
  }

  public static Control createControl(String s, Font font, int maxDefaultWidth, @Nullable IntCounter counter, @NotNull Composite parent) {
    return new LabelPanel(s, maxDefaultWidth, counter, parent, font);
  }

  public static Control createLabelWithOptions(String text, Font font, int maxDefaultWidth, @NotNull Composite parent, @NotNull StateStore store) {
    text = Localization.translateRequired(text, ComponentKind.label, parent);
    return createTextControl(text, font, maxDefaultWidth, null, parent, new DialogOptions(), store);
  }

  public static Control createPlainLabelWithOptions(String text, Font font, int maxDefaultWidth, @NotNull Composite parent, @NotNull StateStore store) {
    return createTextControl(text, font, maxDefaultWidth, null, parent, new DialogOptions(), store);
  }

  public static Control createTextControl(String text, Font font, int maxDefaultWidth, @Nullable IntCounter counter, @NotNull Composite parent, @NotNull DialogOptions parser, @NotNull StateStore store) {
    return new StyledTextPanel(text, maxDefaultWidth, counter, parent, font, store, parser);
  }


  /**
   * Binary-searches the narrowest width in (lower, upper] at which the label is no taller than
   * minHeight, assuming it is taller at lower and fits at upper. Each mid lies strictly between
   * the bounds, so the gap shrinks to 1 and lower + 1 equals upper. Example: lower 100 and upper
   * 300 try 200; if the label is still taller there, lower becomes 200 and 250 is tried next.
   */
  public static Point computePreferredSize(String s, int lower, int upper, int minHeight, Label label, boolean reportErrors) {
    Assertions.assertTrue(lower < upper);
    Logger2 logger = Log.getLogger("q.textLabel.autoWrapping");
    int defaultWidth = upper;
    while (upper - lower  > 1) {
      int mid = (lower + 1 + upper)/2;
      Point midSize = label.computeSize(mid, SWT.DEFAULT);
      if (logger.isDebugEnabled()) {
        logger.debug(" preferredSize for width=" + mid + ": " + midSize.x + "x" + midSize.y);
      }
      // A height below minHeight means the text measured shorter than expected, so the search
      // stops and returns the current lower + 1.
      if (reportErrors && midSize.y < minHeight) {
        logger.error("error detecting size for the following text (maxDefaultWidth = " + defaultWidth + ")");
        logger.error(StringEscapes.quote(s));
        break;
      }
      if (midSize.y > minHeight) {
        lower = mid;
      }
      else {
        upper = mid;
      }
    }

    Point size = new Point(lower + 1, minHeight);
    if (logger.isDebugEnabled()) {
      logger.debug(" preferredSize for '" + s + "': " + size.x + "x" + size.y);
    }
    return size;
  }

  public static Label createFormattedLabel(String text, @NotNull Font font, @NotNull Composite parent) {
    text = Localization.translateRequired(text, ComponentKind.label, parent);

    Label label = new Label(parent, SWT.LEFT);
    label.setText(text);
    label.setFont(font);
    return label;
  }

  /**
   * Sets each token split on spaces or newlines as the label text in turn, so the label is left
   * holding the last token; text with no tokens gives 0.
   */
  public static int computeMaxTokenWidth(String s, Label label) {
    int width = 0;
    StringTokenizer tok = new StringTokenizer(s, " \n", false);
    while (tok.hasMoreTokens()) {
      label.setText(tok.nextToken());
      width = Math.max(width, Sizes.computeSize(label).x);
    }
    return width;
  }

  @NotNull
  public static StyledText createStyledText(Composite parent, Font font) {
    StyledText result = new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.NO_FOCUS);
    result.setCaret(null);
    result.setFont(font);
    return result;
  }

  /**
   * The text is set before rendering because the collected ranges and bullet lines refer to
   * offsets and line indices of that new text.
   */
  public static void applyStyledText(String text, DialogOptions parser, StyledText text2) {
    StyleRange bulletRange = new StyleRange();
    // One bullet style with a glyph width of 10 is shared by all bullets and also serves as their
    // wrap indent.
    bulletRange.metrics = new GlyphMetrics(0, 0, 10);

    MarkupTextBuilder builder = parser.parse(text);
    text2.setText(builder.getText());

    List ranges = new ArrayList();
    RangeListener collector = new StyleRangeCollector(ranges, text2, bulletRange);
    builder.render(collector);

    text2.setStyleRanges((StyleRange[]) ranges.toArray(new StyleRange[0]));
  }
}
