/*
 * Accumulates plain text plus the current style state, and turns both into SWT style ranges, line
 * backgrounds and bullets for a StyledText. Every style setter closes the open run through
 * flushRun before changing state, so each run covers text appended under one style. Text comes in
 * through getLogger, the one-flag helper setters and setPair, which adds its own link run.
 * Line-background ranges and bullet entries are kept apart, by offset and by line number. applyTo
 * reads everything at once and should be called after all content is added.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StyledTextBuilder implements StyledTextSink {
  /**
   * render reports offsets into the parsed text, so the adapter slices that same string.
   */
  public static void parseInto(@NotNull String markup, @NotNull StyledTextSink sink) {
    MarkupTextBuilder performer = new DialogOptions().parse(markup);
    String fullText = performer.getText();
    performer.render(new StyleSinkAdapter(sink, fullText));
  }

  private final StringBuilder text = new StringBuilder();
  /**
   * TextStyleSpec entries in append order, one per closed styled run or link.
   */
  private final List runs = new ArrayList();
  /**
   * Closed line-background ranges; the open one stays in lineRange until the color changes.
   */
  private final List lineRanges = new ArrayList();
  private final List bullets = new ArrayList();
  /**
   * Offset where the still-open run began; flushRun moves it to the text length.
   */
  private int runStart;
  private boolean bold;
  private boolean italic;
  private boolean underline;
  private boolean strikethrough;
  private boolean monospace;
  private int indentLevel;
  @Nullable
  private ColorValue foreground;
  @Nullable
  private ColorValue background;
  @Nullable
  private LineColorRange lineRange;
  /**
   * Set on any style change; getStyleRanges flushes the trailing run only when it is set.
   */
  private boolean dirty;
  private boolean containsUrl;

  @Override
  public void setBold(boolean bold) {
    // Flushing first keeps text appended under the old value in its own run; an unchanged value
    // leaves the run open.
    if (bold != this.bold) {
      this.flushRun();
      this.bold = bold;
      this.dirty = true;
    }

  }

  @Override
  public void setItalic(boolean italic) {
    if (italic != this.italic) {
      this.flushRun();
      this.italic = italic;
      this.dirty = true;
    }

  }

  @Override
  public void setUnderline(boolean underline) {
    if (underline != this.underline) {
      this.flushRun();
      this.underline = underline;
      this.dirty = true;
    }

  }

  @Override
  public void setStrikethrough(boolean strikethrough) {
    if (strikethrough != this.strikethrough) {
      this.flushRun();
      this.strikethrough = strikethrough;
      this.dirty = true;
    }

  }

  @Override
  public void setMonospace(boolean monospace) {
    if (monospace != this.monospace) {
      this.flushRun();
      this.monospace = monospace;
      this.dirty = true;
    }

  }

  @Override
  public void setIndentLevel(int indentLevel) {
    if (indentLevel != this.indentLevel) {
      this.flushRun();
      this.indentLevel = indentLevel;
      this.dirty = true;
    }

  }

  @Nullable
  @Override
  public ColorValue getForeground() {
    return this.foreground;
  }

  @Override
  public void setForeground(@Nullable ColorValue foreground) {
    // Objects.equals treats two null colors as equal, so clearing an already clear color does not
    // split the run.
    if (!Objects.equals(foreground, this.foreground)) {
      this.flushRun();
      this.foreground = foreground;
      this.dirty = true;
    }

  }

  @Override
  public void setBackground(@Nullable ColorValue background) {
    if (!Objects.equals(background, this.background)) {
      this.flushRun();
      this.background = background;
      this.dirty = true;
    }

  }

  @Override
  public void setLineBackground(@Nullable ColorValue color) {
    // The open range's color is compared, with null meaning no range is open.
    if (!Objects.equals(color, this.lineRange != null ? this.lineRange.color : null)) {
      // Offset of the last appended character, or -1 on empty text.
      int lastIndex = this.text.length() - 1;
      if (color != null) {
        if (this.lineRange != null) {
          // Example: with 10 characters, lastIndex is 9, the old range ends at 8 and the new one
          // starts at 10.
          this.lineRange.endOffset = lastIndex - 1;
          this.lineRanges.add(this.lineRange);
        }

        // Starts at the current text length, which is the offset of the next appended character.
        this.lineRange = new LineColorRange(color, lastIndex + 1);
      } else {
        // Closing needs an open range, which ends at the last appended character.
        Assertions.requireNotNull(this.lineRange).endOffset = lastIndex;
        this.lineRanges.add(this.lineRange);
        this.lineRange = null;
      }

    }
  }

  @Override
  public void getLogger(@Nullable String value) {
    // Null or empty text is ignored. A debug build treats a carriage return as a bug. Otherwise
    // each one becomes a space, which keeps the text length and therefore all recorded offsets.
    if (!StringUtils.isNullOrEmpty(value)) {
      if (DebugFlags.isDebugBuild && value.contains("\r")) {
        throw new BugException();
      } else {
        String cleaned = value.replace('\r', ' ');
        this.text.append(cleaned);
      }
    }
  }

  @Override
  public void setIndex(int count) {
    // Nothing happens on empty text. Otherwise '\n' is appended until the text ends with the
    // padded newline string, so only the missing line breaks are added.
    if (this.text.length() != 0) {
      String newlines = StringUtils.padEnd("", count, '\n');
      while (!this.text.toString().endsWith(newlines)) {
        this.text.append("\n");
      }

    }
  }

  @Override
  public void setPath(@Nullable String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      // Appends in bold, then restores the previous bold state, which flushes the bold run; the
      // next three setters do the same with italic, monospace and strikethrough.
      boolean previous = this.bold;
      this.setBold(true);
      this.getLogger(value);
      this.setBold(previous);
    }
  }

  @Override
  public void setUrl(@Nullable String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      boolean previous = this.italic;
      this.setItalic(true);
      this.getLogger(value);
      this.setItalic(previous);
    }
  }

  @Override
  public void setMessage(@Nullable String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      boolean previous = this.monospace;
      this.setMonospace(true);
      this.getLogger(value);
      this.setMonospace(previous);
    }
  }

  @Override
  public void setLabel(@Nullable String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      boolean previous = this.strikethrough;
      this.setStrikethrough(true);
      this.getLogger(value);
      this.setStrikethrough(previous);
    }
  }

  @Override
  public void setPair(@Nullable String value, @NotNull String url) {
    // The link run is added directly instead of through flushRun, because it carries the URL, no
    // colors, and forced-false monospace and strikethrough. Moving runStart past it stops a later
    // flush from covering the link text again.
    if (!StringUtils.isNullOrEmpty(value)) {
      // This path asserts instead of replacing carriage returns as getLogger does.
      Assertions.assertTrue(!value.contains("\r"));
      this.flushRun();
      int start = this.text.length();
      this.text.append(value);
      TextStyleSpec spec = new TextStyleSpec(start, value.length(), (ColorValue)null, (ColorValue)null, this.currentStyleFlags(), this.indentLevel, false, this.underline, false, url);
      this.runs.add(spec);
      this.runStart = this.text.length();
      this.dirty = true;
      this.containsUrl = true;
    }
  }

  @Override
  public void setValue(@Nullable String value, @NotNull ColorValue color) {
    if (!StringUtils.isNullOrEmpty(value)) {
      ColorValue previous = this.foreground;
      this.setForeground(color);
      this.getLogger(value);
      // The colored run is closed here, so the old foreground is restored by assignment without a
      // second flush.
      this.flushRun();
      this.foreground = previous;
      this.dirty = true;
    }
  }

  @Override
  public int getLength() {
    return this.text.length();
  }

  @Override
  public void setFlag(Boolean bulleted) {
    int line = StringUtils.countChar(this.text, '\n');
    this.bullets.add(new BulletEntry(line, bulleted));
  }

  public boolean hasUrls() {
    return this.containsUrl;
  }

  @NotNull
  public String getText() {
    String result = this.text.toString();
    return result;
  }

  @NotNull
  public StyleRange[] getStyleRanges(@NotNull Control control) {
    // Closes the trailing run, so text after the last style change is included.
    if (this.dirty) {
      this.flushRun();
    }

    StyleRange[] ranges = new StyleRange[this.runs.size()];
    int index = 0;

    for(Iterator iterator = this.runs.iterator(); iterator.hasNext(); ++index) {
      TextStyleSpec spec = (TextStyleSpec)iterator.next();
      ranges[index] = spec.toStyleRange(control);
    }

    return ranges;
  }

  public void applyTo(@NotNull StyledText styledText) {
    // Text must be set before the style ranges, because their offsets refer to it.
    styledText.setText(this.text.toString());
    styledText.setStyleRanges(this.getStyleRanges(styledText));
    // Closes an open line range; with none open, the null-equals check makes this call do nothing.
    this.setLineBackground((ColorValue)null);
    String content = styledText.getText();
    Iterator iterator = this.lineRanges.iterator();

    while(iterator.hasNext()) {
      LineColorRange range = (LineColorRange)iterator.next();
      int start = range.startOffset;
      // Ranges starting at or past the end of the widget text are skipped, and ends past it are
      // clamped to the last character.
      if (start < content.length()) {
        int end = range.endOffset;
        if (end >= content.length()) {
          end = content.length() - 1;
        }

        int firstLine = styledText.getLineAtOffset(start);
        int lineCount = styledText.getLineAtOffset(end) - firstLine + 1;
        styledText.setLineBackground(firstLine, lineCount, ColorValue.resolve(range.color, styledText));
      }
    }

    this.applyBullets(styledText);
  }

  /**
   * One shared style whose glyph-metrics width of 20 sets the bullet column.
   */
  public void applyBullets(@NotNull StyledText styledText) {
    StyleRange style = new StyleRange();
    style.metrics = new GlyphMetrics(0, 0, 20);
    Bullet textBullet = new Bullet(18, style);
    textBullet.text = ".";
    Bullet plainBullet = new Bullet(style);
    Iterator iterator = this.bullets.iterator();

    while(iterator.hasNext()) {
      BulletEntry entry = (BulletEntry)iterator.next();
      // true gives a bullet whose text is ".", false gives a default bullet, and null gives no
      // bullet but an indent of the same width.
      if (entry.bulleted != null) {
        styledText.setLineBullet(entry.line, 1, entry.bulleted ? textBullet : plainBullet);
      } else {
        styledText.setLineIndent(entry.line, 1, style.metrics.width);
      }

      // Wrapped continuation lines line up with the text after the bullet column.
      styledText.setLineWrapIndent(entry.line, 1, style.metrics.width);
    }

  }

  private void flushRun() {
    int length = this.text.length();
    // Empty runs add nothing. Unstyled text still advances runStart, so a later styled run never
    // covers it.
    if (this.runStart != length) {
      if (this.bold || this.italic || this.underline || this.strikethrough || this.monospace || this.foreground != null || this.background != null || this.indentLevel != 0) {
        int flags = this.currentStyleFlags();
        this.runs.add(new TextStyleSpec(this.runStart, length - this.runStart, this.foreground, this.background, flags, this.indentLevel, this.monospace, this.underline, this.strikethrough, (String)null));
      }

      this.runStart = length;
    }
  }

  private int currentStyleFlags() {
    // OR-ed flags, 1 for bold and 2 for italic, so bold italic gives 3.
    return (this.bold ? 1 : 0) | (this.italic ? 2 : 0);
  }
}
