/*
 * Adds commit-message line-length guides to a StyledText. Lines the predicate accepts are coloured
 * as comments. Every other line gets a column limit from its position among those lines, a
 * one-pixel vertical guide is painted at that column, and lines longer than it get a warning
 * background. updateState rebuilds everything when the commit-message preferences change or
 * refresh is called, and TextChangeRelay calls updateLineGuides after each content change.
 * paintGuides draws from the maxColumns array that updateLineGuides fills; reformat rewraps the
 * whole text with CommitMessageRewrapper, and dispose removes the font, the styles and the
 * registration.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LineLengthGuides implements ChangedKeysListener {

    /**
     * The limits are read once when the class loads, so later changes to these properties are not
     * seen here.
     */
    private static final int limit1 = new FirstLineLengthLimit().getValue();
    private static final int limit2 = new SecondLineLengthLimit().getValue();
    private static final int limit3 = new BodyLineLengthLimit().getValue();
    private static final int noLimitRewrap = new NoLimitRewrapProp().getValue();

    private final StyledText styledText;
    private final ChangeRegistry registry;
    private final ChangeSource source;
    private final Supplier<Predicate<String>> predicateSupplier;
    private final StyleRangeApplier applier;

    final Color commentColor;
    private final Color guideColor;
    private final Color tooLongColor;

    /**
     * Holds the limit for each line index, 0 for lines the predicate accepts; null when the guides
     * are cleared, which stops painting.
     */
    private int[] maxColumns;
    /**
     * True only when a font preference exists and source.isAmend() is true; it gates both the
     * guide painting and the too-long backgrounds.
     */
    private boolean guidesEnabled;
    /**
     * The font this object created and must dispose; the monospace font set in the constructor is
     * never held or disposed here.
     */
    private Font font;

    public LineLengthGuides(@NotNull StyledText styledText, @NotNull ChangeRegistry registry,
            @NotNull ChangeSource source, @NotNull Supplier<Predicate<String>> predicateSupplier) {
        this.styledText = styledText;
        this.registry = registry;
        this.source = source;
        this.predicateSupplier = predicateSupplier;

        this.commentColor = ThemeUtils.getThemeColor("commitMessage.comment", styledText);
        this.guideColor = ThemeUtils.getThemeColor("commitMessage.lineLengthGuide.limit", styledText);
        this.tooLongColor = ThemeUtils.getThemeColor("commitMessage.lineLengthGuide.tooLong", styledText);

        styledText.setFont(DisplayManager.getDispatcher().getMonospaceFont());

        GuideListener guideListener = new GuideListener(this, styledText);
        styledText.addListener(9, guideListener);
        styledText.addListener(12, guideListener);
        styledText.addListener(11, guideListener);
        // Content edits and full text replacement recompute the guides through TextChangeRelay.
        styledText.getContent().addTextChangeListener(new TextChangeRelay(this));

        this.applier = new LineLengthRanges(this, styledText);

        updateState();
        // Later changes to the commit-message preferences rerun updateState through event.
        registry.register("settings.preferences.commitMessage", this);
    }

    @Override
    public void event(@NotNull Set changes) {
        updateState();
    }

    public void refresh() {
        updateState();
    }

    public void reformat() {
        Predicate<String> predicate = this.predicateSupplier.get();
        String text = this.styledText.getText();
        // With the default settings this is 72 columns when isAmend is true and otherwise 10000,
        // which in practice joins each paragraph into a single line.
        int useLimit = this.source.isAmend() ? limit3 : noLimitRewrap;
        CommitMessageRewrapper rewrapper = new CommitMessageRewrapper(useLimit, predicate);
        String rewrapped = rewrapper.rewrap(text);
        // setText fires textSet, so TextChangeRelay recomputes the guides for the new text.
        this.styledText.setText(rewrapped);
    }

    public void redrawText() {
        this.styledText.redraw();
    }

    private void updateState() {
        // Without a font preference the guides are cleared; with one, a new font is built and the
        // guides are recomputed.
        FontPreference preference = this.source.getRepository();
        this.guidesEnabled = preference != null && this.source.isAmend();
        if (preference != null) {
            this.setFontTracked(preference.createFont(this.styledText.getDisplay()));
            this.updateLineGuides();
        } else {
            this.setFontTracked(null);
            this.clearLineBackgrounds();
        }
        this.styledText.redraw();
    }

    void paintGuides(GC gc) {
        // Draws only the lines between the clip's top and bottom that also lie within maxColumns,
        // which can be shorter than the current text until the next update.
        if (!this.styledText.isEnabled() || !this.guidesEnabled) {
            return;
        }
        Color guide = this.guideColor;
        if (guide == null || this.maxColumns == null) {
            return;
        }
        Rectangle area = this.styledText.getClientArea();
        Caret caret = this.styledText.getCaret();
        Rectangle caretBounds = caret.isVisible() ? caret.getBounds() : new Rectangle(-1, -1, 1, 1);
        int lineHeight = this.styledText.getLineHeight();

        Rectangle clip = area.intersection(gc.getClipping());
        int topOffset = this.styledText.getOffsetAtPoint(new Point(0, clip.y));
        // A negative offset means no character sits at that point, so the top falls back to the
        // first offset and the bottom to the end of the text.
        if (topOffset < 0) {
            topOffset = 0;
        }
        int bottomOffset = this.styledText.getOffsetAtPoint(new Point(0, clip.y + clip.height));
        if (bottomOffset < 0) {
            bottomOffset = this.styledText.getCharCount();
        }
        int startLine = this.styledText.getLineAtOffset(topOffset);
        int endLine = this.styledText.getLineAtOffset(bottomOffset);
        int leftMargin = this.styledText.getLeftMargin();

        gc.setBackground(guide);
        int lines = Math.min(endLine + 1, this.maxColumns.length);
        for (int line = startLine; line < lines; ++line) {
            int maxCol = this.maxColumns[line];
            // Zero means no guide: this covers accepted lines and, by default, the second line,
            // whose limit defaults to 0.
            if (maxCol <= 0) {
                continue;
            }
            // The x position is the pixel width of the line's first maxCol columns as measured by
            // gc, so the guide follows the real text width.
            int x = area.x + leftMargin + gc.stringExtent(this.padLine(line, maxCol)).x;
            int y = this.styledText.getLinePixel(line);
            // A guide that falls exactly on a one-pixel caret of full line height is skipped, so
            // the caret stays visible.
            if (x == caretBounds.x && y == caretBounds.y && caretBounds.width == 1 && caretBounds.height == lineHeight) {
                continue;
            }
            gc.fillRectangle(x, y, 1, lineHeight);
        }
    }

    /**
     * Tabs are expanded first so that columns match the widget's tab stops. The filler is chosen
     * by counting remaining down: 'abc' padded to 6 gives 'abc' then 't', 'e', ' ', which is
     * 'abcte '.
     */
    private String padLine(int lineIndex, int targetLength) {
        String line = lineIndex < this.styledText.getLineCount() ? this.styledText.getLine(lineIndex) : "";
        String expanded = StringUtils.expandTabs(this.styledText.getTabs(), line);
        if (targetLength <= expanded.length()) {
            return expanded.substring(0, targetLength);
        }
        StringBuilder padded = new StringBuilder(targetLength);
        padded.append(expanded);
        // Filler of common letters so the measured width resembles ordinary text.
        String pad = " etaonihslducmwyfgp";
        int remaining = targetLength - expanded.length();
        while (remaining-- > 0) {
            padded.append(pad.charAt(remaining % pad.length()));
        }
        return padded.toString();
    }

    final void dispose() {
        this.setFontTracked(null);
        this.styledText.setStyleRanges(0, this.styledText.getCharCount(), new int[0], new StyleRange[0]);
        this.registry.unregister(this);
    }

    /**
     * The new font is set on the widget before the old owned font is disposed, so the widget never
     * holds a disposed font.
     */
    private void setFontTracked(@Nullable Font font) {
        this.styledText.setFont(font);
        if (this.font != null) {
            this.font.dispose();
        }
        this.font = font;
    }

    /**
     * Only lines the predicate rejects are counted: the first gets limit1, the second limit2, and
     * all later ones limit3. For example, '# note', 'Subject', '', 'Body' with '# note' accepted
     * gives 0, 50, 0, 72 by default. With limit2 at 0, any non-empty second line gets the too-long
     * background.
     */
    final void updateLineGuides() {
        if (!this.styledText.isEnabled()) {
            this.clearLineBackgrounds();
            return;
        }
        Predicate<String> predicate = this.predicateSupplier.get();
        if (predicate == null) {
            this.clearLineBackgrounds();
            return;
        }
        int lineCount = this.styledText.getLineCount();
        this.maxColumns = new int[lineCount];
        int nonIgnoredIndex = 0;
        List<IntRange> ranges = new ArrayList<>();
        for (int i = 0; i < lineCount; ++i) {
            String line = this.styledText.getLine(i);
            int length = line.length();
            int start = this.styledText.getOffsetAtLine(i);
            if (predicate.test(line)) {
                // Accepted lines must be non-empty; they are collected for comment colouring and
                // never get the warning background.
                Assertions.assertTrue(length >= 1);
                ranges.add(new IntRange(start, start + length));
                this.styledText.setLineBackground(i, 1, null);
                continue;
            }
            int maxLen = nonIgnoredIndex == 0 ? limit1 : (nonIgnoredIndex == 1 ? limit2 : limit3);
            this.maxColumns[i] = maxLen;
            // maxColumns is filled even when the guides are off; only the background depends on
            // guidesEnabled.
            if (this.guidesEnabled && length > maxLen) {
                this.styledText.setLineBackground(i, 1, this.tooLongColor);
            } else {
                this.styledText.setLineBackground(i, 1, null);
            }
            ++nonIgnoredIndex;
        }
        // LineLengthRanges gives the collected ranges the comment colour.
        this.applier.apply(ranges);
    }

    /**
     * Redraw is turned off only once some line actually needs clearing, and it is turned back on
     * in finally even if a call throws.
     */
    private void clearLineBackgrounds() {
        this.maxColumns = null;
        boolean styledTextDisabled = false;
        try {
            int lineCount = this.styledText.getLineCount();
            for (int i = 0; i < lineCount; ++i) {
                if (this.styledText.getLineBackground(i) == null) continue;
                if (!styledTextDisabled) {
                    styledTextDisabled = true;
                    this.styledText.setRedraw(false);
                }
                this.styledText.setLineBackground(i, 1, null);
            }
        } finally {
            if (styledTextDisabled) {
                this.styledText.setRedraw(true);
            }
        }
    }
}
