/*
 * Edits line-based text in an SWT StyledText and keeps a list of per-line row objects
 * index-aligned with the widget's lines. It also drives a header gutter, a side stripe bar,
 * optional syntax highlighting and optional per-line spacing from a folding provider. setContent
 * is the bulk entry point: it checks and joins the lines, replaces the widget text, rebuilds
 * highlighter and spacing, bumps the revision, then notifies lines listeners and SourceListeners;
 * smaller edits go through replaceLines, replaceText and the private insert and delete helpers. A
 * revision counter, exposed through snapshot and matches, lets consumers detect a change since
 * they last looked. Resize, scroll and focus events recompute the stripe selection, side height
 * and line backgrounds and fan out to the registered scroll, view and lines listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.assertEquals;
import static norterex.Assertions.assertTrue;

public abstract class LineTextEditor extends AbstractGutter implements RowModel, SnapshotSource {
    /**
     * Read once when the class loads; when false, setTextStyle ignores every language change,
     * though setContent still installs the highlighter for the language it is given.
     */
    public static final boolean SYNTAX_ENABLED = new SyntaxHighlightingPref().getValueSynchronized();
    private final FontSettings fontSettings;
    /**
     * One row object per widget line, nulls allowed; getRow, getRowCount and getVisibleLines index
     * it by widget line number, and layoutChildren asserts the two counts match.
     */
    final List lineItems = new ArrayList();
    private final List lineListeners = new ArrayList();
    private final List viewListeners = new ArrayList();
    final List decorators = new ArrayList();
    private final List scrollListeners = new ArrayList();
    /**
     * SourceListeners get onReset after setContent and onModified after onContentChanged.
     */
    private final List changeListeners = new ArrayList(1);
    private final CompareColorScheme colors2;
    /**
     * Built in the constructor on the text widget; setContent clears it after loading new text.
     */
    final StyledTextUndoTarget lineRenderer;
    private final List menuProviders = new ArrayList(5);
    private final boolean showHorizontalBar;
    private final boolean showVerticalBar;
    /**
     * Created in createBottomControl; onScrollChanged acts only when it reports a changed
     * position, and the constructor forwards its scroll events to fireScrolled.
     */
    private ScrollPositionTracker scrollGuard;
    final StyledTextEditorAdapter lines;
    SpacedStyledText textWidget;
    RowStyler theme;
    @Nullable
    SyntaxHighlighter highlighter;
    /**
     * Bumped by setContent and onContentChanged; guarded by the same lock as getRevision so
     * readers on other threads see each increment.
     */
    private long revision;
    private int lineSpacing;
    /**
     * False only while setContent swaps the widget text, highlighter and folding model; the
     * finally block restores it even when the line-count check throws.
     */
    boolean updating = true;
    private String message = "";
    private boolean viewEnabled = true;
    TextSelectionMode selectionMode;
    private boolean allowEdit;
    private boolean active;
    /**
     * Single slot filled by saveCaret and emptied by restoreSavedCaret, so one save can be
     * restored only once.
     */
    private LayoutCell savedCaret;
    @Nullable
    private OffsetColorProvider foldingModel;
    boolean focusedFlag;
    /**
     * Records the mode of the last setContent call.
     */
    boolean explicitNewlines;

    /**
     * Builds the context menu on MenuDetect by asking the supplier for a provider each time; a
     * null provider means no menu is shown.
     */
    public static void attachContextMenu(StyledText text,
            final Supplier<MenuItemProvider> maybeProvider) {
        text.addListener(SWT.MenuDetect, event -> {
            MenuItemProvider provider = maybeProvider.get();
            if (provider == null) {
                return;
            }
            Point click = text.toControl(event.x, event.y);
            int offset;
            int line;
            // detail 0 is the mouse trigger; any other value is treated as a keyboard request.
            if (event.detail == 0) { // Mouse
                line = text.getLineIndex(click.y);
                offset = text.getOffsetAtPoint(click);
                // A negative offset means the click hit no character, for example past the end of
                // a line or below the text, so fall back to the clicked line instead.
                if (offset < 0) {
                    offset = text.getOffsetAtLine(line);
                    final String lineContent = text.getLine(line);
                    // Despite its name, center is the offset at the end of the clicked line; a
                    // click to the right of that point selects the line end, otherwise the line
                    // start.
                    int center = offset + lineContent.length();
                    Point offsetPoint = text.getLocationAtOffset(center);
                    if (click.x > offsetPoint.x) {
                        offset += lineContent.length();
                    }
                }
                Point range = text.getSelection();
                // The caret moves only when the click lands outside the current selection, so
                // right-clicking inside a selection keeps it for the menu's actions.
                if (offset < range.x || offset > range.y) {
                    text.setCaretOffset(offset);
                }
            } else { // Keyboard
                offset = text.getCaretOffset();
                line = text.getLineAtOffset(offset);
                IntRange visible = WidgetUtils.getVisibleLineRange(text);
                // When the caret line is on screen, the menu is moved to just below the caret,
                // converted to display coordinates; otherwise the event's own position is kept.
                if (line >= visible.start && line <= visible.end) {
                    Point offsetPoint = text.getLocationAtOffset(offset);
                    offsetPoint.y += text.getLineHeight(offset);
                    Point location = text.toDisplay(offsetPoint);
                    event.x = location.x;
                    event.y = location.y;
                }
            }
            // Both branches normally give a non-negative offset; a negative one is passed on as
            // null.
            Integer offsetToUse = offset >= 0 ? offset : null;
            PopupMenus.showMenuAtXY(menu -> provider.createMenuItems(line, offsetToUse, menu), event.x, event.y, text);
        });
    }

    protected LineTextEditor(
            @NotNull Composite parent,
            @NotNull final RowStyler theme,
            @NotNull FontSettings fonts,
            @NotNull final CompareColorScheme scheme
    ) {
        this(parent, theme, fonts, scheme, true, true, true);
    }

    /**
     * Order matters here: the text widget and scrollGuard must exist before listeners are wired,
     * and lines is assigned last, so nothing earlier in this constructor may reach code that uses
     * it.
     */
    protected LineTextEditor(
            @NotNull Composite parent,
            @NotNull final RowStyler theme,
            @NotNull FontSettings fonts,
            @NotNull final CompareColorScheme scheme,
            boolean horizontalScroll,
            boolean verticalScroll,
            boolean showHeader
    ) {
        super(parent, scheme, showHeader);
        this.selectionMode = TextSelectionMode.CHARACTERS;
        this.allowEdit = true;
        this.active = true;
        this.theme = theme;
        this.fontSettings = fonts;
        this.colors2 = scheme;
        this.showHorizontalBar = horizontalScroll;
        this.showVerticalBar = verticalScroll;
        createControls();
        // An empty StyledText still has one line, so a single null row keeps lineItems aligned
        // with the widget before any content is set.
        lineItems.add(null);
        StyledTextRenderer.install(this, this.colors2);

        Listener listener = event -> {
            switch (event.type) {
                // A resize changes the client height, so the side height, the indicator page
                // height and the stripe selection are all recomputed.
                case SWT.Resize:
                    redrawText();
                    updateVerticalScroll();
                    updatePageSize();
                    updateScrollBars();
                    break;
                case SWT.Dispose:
                    // Makes the same begin call that setFoldingModel makes before dropping a
                    // provider.
                    if (foldingModel != null) {
                        foldingModel.begin();
                    }
                    theme.getCachedValue();
                    break;
                case SWT.FocusIn:
                case SWT.FocusOut:
                    // Recolors only the caret line, since its background depends on whether the
                    // widget has focus.
                    updateLineColor(getCaretLine(), true, event.type == SWT.FocusIn);
                    break;
                default:
                    break;
            }
        };
        textWidget.addListener(SWT.Resize, listener);
        textWidget.addListener(SWT.FocusIn, listener);
        textWidget.addListener(SWT.FocusOut, listener);
        textWidget.addListener(SWT.Dispose, listener);
        new HighlightProvider(this).attach(textWidget);
        lineRenderer = new StyledTextUndoTarget(textWidget);
        if (horizontalScroll) {
            // Repaint the whole client area when scrolling horizontally
            textWidget.getHorizontalBar().addListener(SWT.Selection, evt -> {
                Rectangle client = textWidget.getClientArea();
                textWidget.redraw(0, 0, client.width, client.height, false);
            });
        }
        textWidget.setForeground(this.colors2.getTextColor());
        ListCanvas margin = getIndicator();
        margin.setForeground(this.theme.getHeaderForeground());
        margin.setBackground(this.theme.getHeaderBackground());
        // One handler is registered for three listener kinds, so it hears scrolls, line changes
        // and row-state changes.
        EditorChangeListener handler = new EditorChangeListener(this);
        addScrollListener((ScrollListener) handler);
        addLinesListener((LinesChangedListener) handler);
        addViewListener((RowsChangedListener) handler);
        this.addScrollListener(widget -> updateScrollBars());
        this.registerTextChangeListener();
        this.scrollGuard.addScrollListener(this::fireScrolled);
        this.installContextMenu();
        this.installMouseHandler();
        lines = new EditorAdapter(this, textWidget);
    }

    /**
     * Chooses the widget's scroll bars from the constructor flags and installs the content, key
     * bindings and scroll tracker that the rest of the class relies on.
     */
    @Override
    protected final @NotNull Control createBottomControl(@NotNull Composite parent) {
        int flags = 0;
        flags |= showVerticalBar ? SWT.V_SCROLL : 0;
        flags |= showHorizontalBar ? SWT.H_SCROLL : 0;
        textWidget = new SpacedStyledText(parent, flags);
        // Installed before anything reads the content, because setContent casts it to
        // DelimitedTextContent to set the delimiter.
        DelimitedTextContent.install(textWidget);
        WidgetFactory.bindStyledTextKeys(textWidget);
        scrollGuard = new ScrollPositionTracker(textWidget);

        // While editable, plain Tab and Shift+Tab stay in the editor instead of traversing focus
        textWidget.addListener(SWT.Traverse, event -> {
            if (!textWidget.getEditable()) {
                return;
            }
            // Modified Tab (Command, Ctrl or Alt held) still moves focus, and a read-only widget
            // lets Tab traverse as usual.
            if ((event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS)
                    && ((event.stateMask & (SWT.COMMAND | SWT.CTRL | SWT.ALT)) == 0)) {
                event.doit = false;
            }
        });
        KeyAction.bindAll(textWidget, fontSettings);
        ThemeUtils.setSkinClass("own", textWidget);
        return textWidget;
    }

    @Override
    public final @Nullable Object getRow(int line) {
        // Out-of-range lines give null, the same as a line whose row object is null.
        if (line >= 0 && line < lineItems.size()) {
            return lineItems.get(line);
        } else {
            return null;
        }
    }

    @Override
    public final int getRowCount() {
        return lineItems.size();
    }

    public final synchronized long getRevision() {
        return revision;
    }

    @Override
    public final void addListener5(@NotNull SourceListener listener) {
        changeListeners.add(listener);
    }

    @Override
    public final void removeListener(SourceListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Returns true when the given snapshot's revision differs from the current one, so true means
     * the caller's snapshot is out of date; the argument must be a Long from snapshot.
     */
    @Override
    public final boolean matches(@NotNull Object otherRevision) {
        assertTrue(otherRevision instanceof Long);
        return !otherRevision.equals(revision);
    }

    @Override
    public final @NotNull Object snapshot() {
        Long snapshotRevision = revision;
        return snapshotRevision;
    }

    /**
     * The gutter's expanded state combines this flag with viewEnabled, so it takes effect only
     * while the view is enabled.
     */
    @Override
    public final void setExpanded(boolean value) {
        if (value == this.active) {
            return;
        }
        this.active = value;
        updateEnabledState();
    }

    public final TextEditor getLines() {
        return lines;
    }

    public final void focus() {
        this.textWidget.setFocus();
    }

    public final @NotNull Font getFont() {
        Font font = this.textWidget.getFont();
        return font;
    }

    /**
     * Drawing is held off while the font and folding state change, then the margin is laid out
     * again because its row height follows the font.
     */
    public final void setFont(@Nullable Font font) {
        this.textWidget.setRedraw(false);
        this.textWidget.setFont(font);
        if (this.foldingModel != null) {
            this.foldingModel.end();
        }
        this.textWidget.setRedraw(true);
        this.refreshMargin();
    }

    /**
     * Requires one row object per widget line; recolors every line, redraws, resizes the side area
     * and tells view listeners whether this was caused by a resize.
     */
    public final void layoutChildren(boolean resized) {
        if (this.textWidget.isDisposed()) {
            return;
        }
        int count = this.lineItems.size();
        assertEquals(count, this.textWidget.getLineCount());
        for (int i = 0; i < count; ++i) {
            this.refreshLine(i);
        }
        this.redrawText();
        this.updateVerticalScroll();
        this.fireStateChanged(resized);
    }

    public @NotNull Language getTextStyle() {
        Language language = highlighter != null ? highlighter.getLanguage() : Language.None;
        return language;
    }

    /**
     * Same language is a no-op; Language.None drops the highlighter, any other language gets a
     * fresh one that is then loaded from the current lines.
     */
    public void setTextStyle(@NotNull Language newLanguage) {
        if (!SYNTAX_ENABLED) {
            return;
        }
        Language oldLanguage = highlighter != null ? highlighter.getLanguage() : Language.None;
        if (Objects.equals(oldLanguage, newLanguage)) {
            return;
        }
        highlighter = newLanguage != Language.None
                ? new SyntaxHighlighter(newLanguage)
                : null;
        applyTextStyle();
    }

    public void applyTextStyle() {
        if (highlighter == null) {
            return;
        }
        // Loads every line and then checks the highlighter against them, so the cost grows with
        // the whole document, not just the visible part.
        highlighter.loadLines(this.lines);
        highlighter.assertMatches(this.lines);
    }

    public final void setMessage(@NotNull String text) {
        this.message = text;
    }

    public final @NotNull Collection getVisibleLines() {
        int firstVisible = Math.max(this.textWidget.getTopIndex() - 1, 0);
        int clientHeight = this.textWidget.getClientArea().height;
        int lastVisible = this.textWidget.getLineIndex(clientHeight);
        int count = lastVisible - firstVisible + 1;
        if (count < 0) {
            return new ArrayList<>(0);
        }
        List result = new ArrayList(count);
        for (int i = firstVisible; i <= lastVisible; ++i) {
            Object item = this.lineItems.get(i);
            // Lines without a row object are skipped, so the result can be shorter than the
            // visible range.
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public final void setSelectionMode(@NotNull TextSelectionMode newMode) {
        if (this.selectionMode == newMode) {
            return;
        }
        this.selectionMode = newMode;
        // Editability needs all three: view enabled, CHARACTERS selection mode and allowEdit;
        // every setter of these flags recomputes the same conjunction.
        this.textWidget.setEditable(this.viewEnabled && this.selectionMode == TextSelectionMode.CHARACTERS && this.allowEdit);
        this.updateEditable();
    }

    public final boolean isViewEnabled() {
        return this.viewEnabled;
    }

    public final void setViewEnabled(boolean value) {
        if (this.viewEnabled == value) {
            return;
        }
        this.viewEnabled = value;
        this.textWidget.setEnabled(value);
        this.textWidget.setEditable(value && this.selectionMode == TextSelectionMode.CHARACTERS && this.allowEdit);
        // The background uses the theme's enabled color only while the view is enabled and
        // selection is not NONE.
        this.textWidget.setBackground(this.theme.setValue(value && this.selectionMode != TextSelectionMode.NONE));
        this.updateEnabledState();
        this.refreshAllLines();
    }

    public final boolean isAllowEdit() {
        return this.allowEdit;
    }

    public final void setEditable(boolean value) {
        if (this.allowEdit == value) {
            return;
        }
        this.allowEdit = value;
        this.textWidget.setEditable(this.viewEnabled && this.selectionMode == TextSelectionMode.CHARACTERS && value);
    }

    public final @NotNull SpacedStyledText getTextWidget() {
        return this.textWidget;
    }

    public final int getTabWidth() {
        return this.textWidget.getTabs();
    }

    public final void setTabWidth(int width) {
        this.textWidget.setTabs(width);
    }

    /**
     * Replaces the whole text and row list at once; lineContent and items must have the same size,
     * and the widget must end up with exactly that many lines.
     */
    public final void setContent(
            // Provided as n lines (may include line separators)
            @NotNull List lineContent,
            // Whether line content ends with newline; but last can be without newline always
            boolean explicitNewlines,
            // row items aka viewmodel
            @NotNull List items,
            // Folding; null means off
            @Nullable OffsetColorProvider folding,
            @NotNull Language language
    ) {
        assertTrue(lineContent.size() == items.size());
        this.lineItems.clear();
        this.lineItems.addAll(items);
        StringBuilder builder = new StringBuilder();
        if (explicitNewlines) {
            String delimiter = "\n";
            for (int index = 0; index < lineContent.size(); ++index) {
                String line = (String) lineContent.get(index);
                // Every line except the last one must end with a newline
                if (index < lineContent.size() - 1 != LineEndings.endsWithNewline(line)) {
                    throw new BugException("Invalid line separator at line " + index + " from " + lineContent.size());
                }
                builder.append(line);
                // The delimiter for the whole document comes from the first line's trailing
                // newline, such as "\r\n"; a one-line document keeps the default "\n".
                if (index == 0) {
                    String separator = LineEndings.getTrailingNewlines(line);
                    if (separator.length() > 0) {
                        delimiter = separator;
                    }
                }
            }
            ((DelimitedTextContent) textWidget.getContent()).setLineDelimiter(delimiter);
        } else {
            String delimiter = textWidget.getContent().getLineDelimiter();
            for (int index = 0; index < lineContent.size(); ++index) {
                // Trailing newlines are stripped and the lines rejoined with the widget's current
                // delimiter; an embedded CR or LF fails the assertion.
                String trimmed = LineEndings.trimTrailingNewlines((String) lineContent.get(index));
                checkNoLineBreaks(trimmed);
                boolean hasNext = index < lineContent.size() - 1;
                builder.append(trimmed);
                if (hasNext) {
                    builder.append(delimiter);
                }
            }
        }
        this.explicitNewlines = explicitNewlines;
        updating = false;
        try {
            // The highlighter is dropped before setText and rebuilt afterwards, so the previous
            // language's highlighter is not in place while the new text goes in.
            this.highlighter = null;
            this.textWidget.clearLineSpacings();
            this.textWidget.setText(builder.toString());
            int actual = textWidget.getLineCount();
            // A line holding an embedded newline makes the widget split it: ["a\nb\n", "c"] in
            // explicit mode gives 3 widget lines for 2 entries and throws.
            if (lineContent.size() != actual) {
                throw new LocalizedException("Different line count " + lineContent.size() + " vs. " + actual);
            }
            this.highlighter = language != Language.None
                    ? new SyntaxHighlighter(language)
                    : null;
            applyTextStyle();
            this.setFoldingModel(folding);
        } finally {
            updating = true;
        }
        // Runs after the finally block, so these steps are skipped when the text or folding step
        // throws.
        this.lineRenderer.clear();
        this.incrementRevision();
        updateScrollBars();
        this.fireLinesChanged(new LinesChangedEvent(this, true));
        assertTrue(getRowCount() == lineContent.size());
        for (SourceListener l : (List<SourceListener>) changeListeners) {
            l.onReset();
        }
    }

    public final void centerOnRange(int start, int end) {
        int index = (start + end) / 2;
        int line = Math.min(this.textWidget.getLineCount() - 1, index);
        int newOffset = this.textWidget.getOffsetAtLine(line);
        this.textWidget.setCaretOffset(newOffset);
    }

    public final void scrollByLines(int delta) {
        int newTopIndex = this.textWidget.getTopIndex() + delta;
        this.textWidget.setTopIndex(newTopIndex);
        // Records the pixel the widget actually shows in the guard, so a later onScrollChanged
        // with that value is not treated as a change.
        this.scrollGuard.setScrollPosition(this.getTopPixel());
        this.fireScrolled();
    }

    /**
     * Scrolls this widget so its line sits at the same y as otherLine does in the other editor: if
     * this line is at y 100 with top pixel 300 and the other line is at y 50, the new top is 350.
     */
    public final void syncScrollWith(int line, LineTextEditor other, int otherLine) {
        int y = this.textWidget.getLocationAtOffset(this.lines.getOffsetAtLine(line)).y;
        int newTop = (y + this.textWidget.getTopPixel()) - other.textWidget.getLocationAtOffset(other.lines.getOffsetAtLine(otherLine)).y;
        this.textWidget.setTopPixel(newTop);
        this.fireScrolled();
    }

    public final void refreshMargin() {
        ListCanvas margin = this.getIndicator();
        margin.updateLayout();
        this.setIndicatorWidth(margin.getRowHeight());
        margin.setForeground(this.theme.getHeaderForeground());
        margin.setBackground(this.theme.getHeaderBackground());
        margin.redraw();
        margin.update();
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int pixels) {
        if (lineSpacing == pixels) {
            return;
        }
        lineSpacing = pixels;
        redrawText();
    }

    public final void updateColors() {
        this.textWidget.setForeground(this.colors2.getTextColor());
        this.refreshMargin();
        this.updateEditable();
        this.redrawText();
    }

    public final void redrawText() {
        this.textWidget.redraw();
    }

    public final void setVerticalBarVisible(boolean value) {
        this.textWidget.getVerticalBar().setVisible(value);
    }

    /**
     * A positive pixel for the top index means a partly scrolled line sits above it, so that line
     * counts as the first visible one.
     */
    public final int getFirstVisibleLine() {
        int result = this.textWidget.getTopIndex();
        final int pixel = this.textWidget.getLinePixel(result);
        if (pixel > 0) {
            result -= 1;
        }
        return Math.max(0, result);
    }

    public final int getLastVisibleLine() {
        // Uses the last pixel row of the client area, so a line starting exactly at the bottom
        // edge is not counted.
        int h = this.textWidget.getClientArea().height - 1;
        final int result = this.textWidget.getLineIndex(h);
        return result;
    }

    public final int getTopPixel() {
        return this.textWidget.getTopPixel();
    }

    /**
     * Acts only when the guard reports a new position, which keeps repeated values from redrawing
     * the margin and stripe again.
     */
    public final void onScrollChanged(int value) {
        if (this.scrollGuard.setScrollPosition(value)) {
            this.getIndicator().redraw();
            this.updateScrollBars();
            this.refresh();
        }
    }

    public final int getCaretOffset() {
        return this.textWidget.getCaretOffset();
    }

    protected final void setCaretOffset(int offset) {
        this.textWidget.setCaretOffset(offset);
    }

    public final int getLinePixel(int line) {
        return this.textWidget.getLinePixel(line);
    }

    public final int measureLine(int line, boolean ignoreWrapping) {
        return this.textWidget.getLineHeightAt(line, ignoreWrapping);
    }

    public final int getLineTop(int line, boolean ignoreWrapping) {
        int result;
        if (foldingModel == null) {
            result = line > 0 ? line * measureLine(0, true) : 0;
            if (ignoreWrapping) {
                result -= this.textWidget.getTopPixel();
            }
        } else {
            if (ignoreWrapping) {
                if (line >= this.textWidget.getLineCount()) {
                    int offset = this.textWidget.getOffsetAtLine(this.textWidget.getLineCount() - 1);
                    result = this.textWidget.getLocationAtOffset(offset).y
                            + this.textWidget.getLineHeight(offset);
                } else {
                    result = this.textWidget.getLocationAtOffset(this.textWidget.getOffsetAtLine(line)).y;
                }
            } else {
                result = 0;
                for (int index = 0; index < line; ++index) {
                    result += measureLine(index, true);
                }
            }
        }
        return result;
    }

    public final @Nullable Integer getLineIndexAt(int y) {
        int count = getRowCount();
        int result = this.textWidget.getLineIndex(y);
        // A widget line at or past the row count gives null instead of an index.
        if (result >= count) {
            return null;
        } else {
            return result;
        }
    }

    public final int getLineStartOffset(int lineIndex) {
        assertTrue(lineIndex >= 0);
        final int count = this.textWidget.getLineCount();
        assertTrue(lineIndex <= count);
        // lineIndex may equal the line count and then maps to the end of the text, so it can serve
        // as an exclusive end bound.
        if (lineIndex == count) {
            return this.textWidget.getCharCount();
        } else {
            return this.textWidget.getOffsetAtLine(lineIndex);
        }
    }

    public final int getMaxScrollPixel() {
        // Zero when the content is shorter than the client area.
        return Math.max(0, this.textWidget.getTotalHeight() - this.textWidget.getClientArea().height);
    }

    public final void addLinesListener(@NotNull LinesChangedListener listener) {
        this.lineListeners.add(listener);
    }

    public final void addViewListener(@NotNull RowsChangedListener listener) {
        this.viewListeners.add(listener);
    }

    public void removeViewListener(RowsChangedListener listener) {
        this.viewListeners.remove(listener);
    }

    public final void addScrollListener(ScrollListener listener) {
        this.scrollListeners.add(listener);
    }

    public final void addDecorator(CaretListener listener) {
        decorators.add(listener);
    }

    public void addFocusListener(FocusListener listener) {
        this.textWidget.addFocusListener(listener);
    }

    public final @NotNull RowStyler getTheme() {
        return theme;
    }

    public final void setTheme(@NotNull RowStyler theme) {
        this.theme = theme;
        this.updateColors();
    }

    public final int getClientHeight() {
        return this.textWidget.getClientArea().height;
    }

    public final void setHighlights(
            @Nullable Iterable highlights,
            @Nullable StripeColorProvider colors
    ) {
        // Without a side stripe bar this does nothing; otherwise the bar also gets the current row
        // count.
        StripeBar strip = getSideControl();
        if (strip == null) {
            return;
        }
        strip.setData(lineItems.size(), highlights, colors);
    }

    /**
     * end is exclusive. An empty widget just receives the joined lines whatever the range; no new
     * lines deletes the range; an empty range inserts; otherwise the text from line start to the
     * end of line end-1 is replaced, leaving the delimiters around it untouched.
     */
    public final void replaceLines(int start, int end, @NotNull String[] newLines) {
        if (this.textWidget.getCharCount() == 0) {
            if (newLines.length != 0) {
                this.textWidget.replaceTextRange(0, 0, this.joinLines(newLines));
            }
        } else if (newLines.length == 0) {
            deleteLineRange(this.textWidget, start, end);
        } else if (start == end) {
            this.insertLines(start, newLines);
        } else {
            int startOffset = this.textWidget.getOffsetAtLine(start);
            int endOffset = this.textWidget.getOffsetAtLine(end - 1) + this.lines.getRowName(end - 1).length();
            String newText = this.joinLines(newLines);
            this.textWidget.replaceTextRange(startOffset, endOffset - startOffset, newText);
        }
    }

    /**
     * Returns the lines in the half-open range [start, end), without their delimiters.
     */
    public final @NotNull String[] getLinesRange(int start, int end) {
        assertTrue(start >= 0);
        assertTrue(end <= this.textWidget.getLineCount());
        assertTrue(start <= end);

        String[] result = new String[end - start];
        for (int index = start; index < end; ++index) {
            result[index - start] = lines.getRowName(index);
        }
        return result;
    }

    public final void addMenuItemProvider(@NotNull MenuItemProvider provider) {
        menuProviders.add(provider);
    }

    public final @NotNull String getTextRange2(int offset, int offsetLength) {
        assertTrue(offset >= 0);
        assertTrue(offsetLength >= 0);
        assertTrue(offset + offsetLength <= this.textWidget.getCharCount());
        String result = this.textWidget.getTextRange(offset, offsetLength);
        return result;
    }

    /**
     * The range must lie inside the current text; the widget's change listeners see the edit as a
     * normal text change.
     */
    public final void replaceText(int replacementOffset, int replacementLength, @NotNull String text) {
        assertTrue(replacementOffset >= 0);
        assertTrue(replacementLength >= 0);
        assertTrue(replacementOffset + replacementLength <= this.textWidget.getCharCount());
        this.textWidget.replaceTextRange(replacementOffset, replacementLength, text);
    }

    public final int getCaretLine() {
        return this.textWidget.getLineAtOffset(this.textWidget.getCaretOffset());
    }

    /**
     * Matches the first row equal to item; an item not in the list is ignored. Its line start
     * offset is handed to lines.revealRange through deleteRange and updateLine.
     */
    public final void revealItem(
            // one of lineItems
            @NotNull Object item,
            boolean setCaret
    ) {
        int lineIndex = this.lineItems.indexOf(item);
        if (lineIndex < 0) {
            return;
        }
        int offset = this.textWidget.getOffsetAtLine(lineIndex);
        this.deleteRange(offset, offset);
        if (setCaret) {
            this.setCaretOffset(offset);
        }
    }

    public final void revealLine(int lineIndex, Integer setCaret) {
        // The caret is moved to the start of line setCaret before lineIndex is checked, so it
        // moves even when lineIndex is then rejected.
        if (setCaret != null) {
            this.setCaretOffset(this.textWidget.getOffsetAtLine(setCaret));
        }
        if (lineIndex < 0) {
            throw new LocalizedException(lineIndex + "");
        }
        int count = this.textWidget.getLineCount();
        if (lineIndex >= count) {
            throw new LocalizedException(lineIndex + " >= " + count);
        }
        int offset = this.textWidget.getOffsetAtLine(lineIndex);
        this.deleteRange(offset, offset);
    }

    /**
     * Holds the top pixel, the caret line and the caret offset, plus the widget's absolute bounds;
     * restoreCaret reads them back as index, level and order.
     */
    public LayoutCell createCaretSnapshot() {
        final int caret = this.getCaretOffset();
        LayoutCell result = new LayoutCell(
                this.getTopPixel(),
                this.lines.getLineAtOffset(caret),
                caret,
                WidgetUtils.getAbsoluteBounds(this.textWidget));
        return result;
    }

    public final void saveCaret() {
        this.savedCaret = this.createCaretSnapshot();
    }

    public void restoreCaret(
            LayoutCell cell,
            boolean setCaret
    ) {
        // Scroll first, then clamp the saved offset to the current text length; if the widget
        // still rejects it, fall back to the start of the saved line, or to the end of the text
        // when that line is gone.
        this.onScrollChanged(cell.index);
        if (setCaret) {
            try {
                this.textWidget.setCaretOffset(Math.min(cell.order, this.textWidget.getCharCount()));
            } catch (IllegalArgumentException e) {
                if (cell.level < this.textWidget.getLineCount()) {
                    this.textWidget.setCaretOffset(this.textWidget.getOffsetAtLine(cell.level));
                } else {
                    this.textWidget.setCaretOffset(this.textWidget.getCharCount());
                }
            }
        }
    }

    /**
     * Returns false when nothing was saved; a successful restore empties the slot.
     */
    public final boolean restoreSavedCaret() {
        if (this.savedCaret == null) {
            return false;
        }
        this.restoreCaret(this.savedCaret, true);
        this.savedCaret = null;
        return true;
    }

    public final void setCaretAtLine(int lineIndex) {
        int offset = this.textWidget.getOffsetAtLine(lineIndex);
        this.deleteRange(offset, offset);
        this.setCaretOffset(offset);
    }

    /**
     * Forwards to lines.revealRange with the arguments unchanged.
     */
    protected final void updateLine(int lineIndex, int itemCount, int replacementItemCount) {
        this.lines.revealRange(lineIndex, itemCount, replacementItemCount);
    }

    public void installContextHandler(Action action) {
        ShortcutDispatcher.addShortcutHandler(action, this.textWidget);
    }

    /**
     * Lets the support select whole rows on mouse-down in the text widget.
     */
    public final void installSelectionSupport(@NotNull Listener support) {
        this.textWidget.addListener(SWT.MouseDown, support);
    }

    @Nullable
    SyntaxHighlighter getHighlighter() {
        return highlighter;
    }

    public @Nullable StyleKind getHighlightAt(int line, int col) {
        return highlighter != null ? highlighter.getTokenAt(line, col) : null;
    }

    public int getLineHeight() {
        return textWidget.getLineHeight();
    }

    /**
     * Returns "" for an out-of-range line instead of throwing.
     */
    public final String getLineText(int lineIndex) {
        int count = textWidget.getLineCount();
        if (lineIndex < 0 || lineIndex >= count) {
            return "";
        } else {
            return lines.getRowName(lineIndex);
        }
    }

    /**
     * Returns SpacedStyledText.getLineText, which getLineWithEnding and ensureTrailingNewline use
     * as the line's delimiter.
     */
    public final String getLineEnding(int lineIndex) {
        return textWidget.getLineText(lineIndex);
    }

    /**
     * The last line is returned without a delimiter. With an output array, the delimiter comes
     * from getLineEnding and the flag records whether it was non-empty; without one, the text
     * between this line's start and the next line's start is read straight from the content.
     */
    public final @NotNull String getLineWithEnding(
            int lineIndex,
            @Nullable boolean[] hasDelimiter // Output, array of size 1
    ) {
        if (hasDelimiter != null) {
            hasDelimiter[0] = false;
        }
        int count = textWidget.getLineCount();
        if (lineIndex < 0 || lineIndex >= count) {
            return "";
        } else if (lineIndex == count - 1) {
            return lines.getRowName(lineIndex);
        } else if (hasDelimiter != null) {
            String lineEnding = textWidget.getLineText(lineIndex);
            hasDelimiter[0] = lineEnding.length() > 0;
            return lines.getRowName(lineIndex) + lineEnding;
        } else {
            int start = textWidget.getOffsetAtLine(lineIndex);
            int end = textWidget.getOffsetAtLine(lineIndex + 1);
            return textWidget.getContent().getTextRange(start, end - start);
        }
    }

    /**
     * Returns early when the last line is empty, meaning the text already ends with a delimiter or
     * is empty. Otherwise it appends the previous line's delimiter, or the system separator for a
     * single line, so "a\r\nb" becomes "a\r\nb\r\n".
     */
    public final void ensureTrailingNewline() {
        int count = this.getRowCount();
        if (count == 0) {
            return;
        }
        int last = count - 1;
        int lineOffset = this.textWidget.getOffsetAtLine(last);
        int totalCharacters = this.textWidget.getCharCount();
        if (lineOffset == totalCharacters) {
            return;
        }
        String delimiter = last > 0 ? this.getLineEnding(last - 1) : SystemProperties.lineSeparator;
        this.textWidget.replaceTextRange(totalCharacters, 0, delimiter);
    }

    public boolean isFocused() {
        return focusedFlag;
    }

    public boolean hasFocusControl() {
        return textWidget.isFocusControl();
    }

    /**
     * The revision is bumped before listeners run, so a snapshot taken inside onModified already
     * reflects the change.
     */
    public final void onContentChanged() {
        incrementRevision();
        notifyChangeListeners();
    }

    private void checkNoLineBreaks(String line) {
        int length = line.length();
        char ch;
        for (int index = 0; index < length; ++index) {
            ch = line.charAt(index);
            assertTrue(ch != '\n' && ch != '\r');
        }
    }

    private void deleteRange(int offset, int offsetLength) {
        this.updateLine(offset, offsetLength, 0);
    }

    /**
     * Background and every line color depend on viewEnabled and selection mode, so both are
     * refreshed together.
     */
    private void updateEditable() {
        this.textWidget.setBackground(
                this.theme.setValue(this.viewEnabled && this.selectionMode != TextSelectionMode.NONE));
        this.refreshAllLines();
    }

    private void updateEnabledState() {
        super.setExpanded(this.viewEnabled && this.active);
    }

    /**
     * When everything fits on screen the stripe shows an empty selection; otherwise it marks the
     * first to last visible lines.
     */
    final void updateScrollBars() {
        int contentHeight = this.textWidget.getTotalHeight();
        int clientHeight = this.textWidget.getClientArea().height;
        StripeBar strip = getSideControl();
        if (strip == null) {
            return;
        }
        if (contentHeight <= clientHeight) {
            strip.setSelection(0, 0);
        } else {
            strip.setSelection(this.getFirstVisibleLine(), this.getLastVisibleLine());
        }
    }

    private void registerTextChangeListener() {
        this.textWidget.getContent().addTextChangeListener(new ContentChangeHandler(this));
        // setContent adds StyledText's own listener again, after this one, so that an edit's
        // syntax styles are updated before StyledText styles the changed lines.
        this.textWidget.setContent(this.textWidget.getContent());
    }

    private void notifyChangeListeners() {
        for (SourceListener listener : (List<SourceListener>) this.changeListeners) {
            listener.onModified();
        }
    }

    /**
     * With no providers the supplier yields null and no menu appears; otherwise each provider adds
     * its items to the same menu in registration order.
     */
    private void installContextMenu() {
        attachContextMenu(this.textWidget, () -> {
            if (menuProviders.isEmpty()) {
                return null;
            }
            return (lineIndex, setCaret, menu) -> {
                for (MenuItemProvider provider : (List<MenuItemProvider>) menuProviders) {
                    provider.createMenuItems(lineIndex, setCaret, menu);
                }
            };
        });
    }

    private void installMouseHandler() {
        CaretTracker tracker = new CaretTracker(this);
        // The same tracker receives event type 3011 and focus-in events.
        textWidget.addListener(3011, tracker);
        textWidget.addListener(SWT.FocusIn, tracker);
    }

    final synchronized void incrementRevision() {
        ++revision;
    }

    /**
     * The line holding the caret gets the focused-line color, and focus ownership of the widget is
     * passed through as well.
     */
    final void refreshLine(int lineIndex) {
        if (textWidget.isDisposed()) {
            return;
        }
        updateLineColor(lineIndex, lineIndex == textWidget.getLineAtOffset(textWidget.getCaretOffset()), this.textWidget.isFocusControl());
    }

    private void updateLineColor(int lineIndex, boolean isFocusedLine, boolean isFocused) {
        Color background = this.theme.getCellColor(lineIndex,
                this, this.viewEnabled && this.selectionMode != TextSelectionMode.NONE,
                isFocusedLine, isFocused);
        this.textWidget.setLineBackground(lineIndex, 1, background);
    }

    final void refreshAllLines() {
        for (int i = 0; i < this.textWidget.getLineCount(); ++i) {
            this.refreshLine(i);
        }
    }

    final void refreshVisibleLines() {
        // Clamped to the last widget line, since the bottom of the client area can lie past the
        // text.
        int last = Math.min(this.getLastVisibleLine(), this.textWidget.getLineCount() - 1);
        for (int i = this.getFirstVisibleLine(); i <= last; ++i) {
            this.refreshLine(i);
        }
    }

    void fireLinesChanged(LinesChangedEvent event) {
        for (LinesChangedListener listener : (List<LinesChangedListener>) this.lineListeners) {
            listener.linesChanged(event);
        }
    }

    private void fireStateChanged(boolean viewportChanged) {
        // Iterates a copy, so a listener may add or remove view listeners during its callback
        // without disturbing this loop.
        final ArrayList copy = new ArrayList(this.viewListeners);

        for (Iterator iterator = copy.iterator(); iterator.hasNext(); ) {
            RowsChangedListener listener = (RowsChangedListener) iterator.next();
            listener.onRowsChanged(this, viewportChanged);
        }
    }

    final void fireScrolled() {
        for (ScrollListener listener : (List<ScrollListener>) this.scrollListeners) {
            listener.scrolled(this);
        }
    }

    private void updateVerticalScroll() {
        int contentHeight = this.textWidget.getTotalHeight();
        int clientHeight = this.textWidget.getClientArea().height;
        // The side area is as tall as the content, but never taller than the client area.
        int height = Math.min(contentHeight, clientHeight);
        this.setSideHeight(height);
    }

    private void updatePageSize() {
        this.setIndicatorHeight(this.textWidget.getClientArea().height);
    }

    /**
     * The old provider gets begin before it is replaced; a new provider is applied and then sets
     * each line's spacing, 0 where it returns null. When no line has spacing, all spacings are
     * cleared.
     */
    private void setFoldingModel(@Nullable OffsetColorProvider provider) {
        if (this.foldingModel != null) {
            this.foldingModel.begin();
        }
        this.foldingModel = provider;
        if (provider != null) {
            provider.applyTo(this.textWidget, this.colors2);
        }
        boolean hasSpacing = false;
        if (provider != null) {
            for (int line = 0; line < this.textWidget.getLineCount(); ++line) {
                Integer spacing = provider.getColorAt(line);
                if (spacing != null) {
                    this.textWidget.setLineSpacingAt(line, spacing);
                    hasSpacing = true;
                } else {
                    this.textWidget.setLineSpacingAt(line, 0);
                }
            }
        }
        if (!hasSpacing) {
            this.textWidget.clearLineSpacings();
        }
        // Line spacing changes the total height, so the stripe selection is recomputed last.
        this.updateScrollBars();
    }

    private void insertLines(int start, String[] lines) {
        if (lines == null || lines.length == 0) {
            return;
        }
        String delimiter = this.textWidget.getContent().getLineDelimiter();
        String newText;
        if (start <= 0) {
            newText = this.joinLinesWith(lines, delimiter) + delimiter;
            this.textWidget.replaceTextRange(0, 0, newText);
        } else if (start >= this.textWidget.getLineCount()) {
            newText = delimiter + this.joinLinesWith(lines, delimiter);
            this.textWidget.replaceTextRange(this.textWidget.getCharCount(), 0, newText);
        } else {
            int offset = this.textWidget.getOffsetAtLine(start);
            newText = this.joinLinesWith(lines, delimiter) + delimiter;
            this.textWidget.replaceTextRange(offset, 0, newText);
        }
    }

    private String joinLines(@NotNull String[] lines) {
        return this.joinLinesWith(lines, this.textWidget.getContent().getLineDelimiter());
    }

    /**
     * Separators go only between lines, so an empty array gives "" and a single line is returned
     * unchanged.
     */
    private String joinLinesWith(@NotNull String[] lines, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        for (String line : lines) {
            if (first) {
                first = false;
            } else {
                builder.append(separator);
            }

            builder.append(line);
        }

        return builder.toString();
    }

    /**
     * Deletes lines [startLine, endLine) together with one adjacent delimiter so no empty line is
     * left behind: the one before the range when a previous line exists, otherwise the one after
     * it.
     */
    private static void deleteLineRange(@NotNull StyledText styledText, int startLine, int endLine) {
        assertTrue(startLine <= endLine);
        if (startLine == endLine) {
            return;
        }
        if (styledText.getCharCount() == 0) {
            return;
        }
        int start = Math.max(0, startLine);
        int end = Math.min(endLine, styledText.getLineCount());
        int startOffset = styledText.getOffsetAtLine(start);
        // endOffset stops at the end of line end-1's text, before its delimiter.
        int endOffset = styledText.getOffsetAtLine(end - 1) + styledText.getLine(end - 1).length();
        boolean hasPrevLine = start > 0;
        boolean hasNextLine = end < styledText.getLineCount();
        if (hasPrevLine) {
            // Also remove the delimiter before the range, including a CR of CRLF
            --startOffset;
            int lineDelimiterLength = 1;
            String delim = styledText.getTextRange(startOffset, lineDelimiterLength);
            char ch = delim.charAt(0);
            // 10 is LF; if it is preceded by CR the start moves back once more. Deleting "b" from
            // "a\r\nb\r\nc" removes offsets 1 to 3 and leaves "a\r\nc".
            if (ch == 10 && startOffset > 0) {
                delim = styledText.getTextRange(startOffset - 1, lineDelimiterLength);
                if (delim.charAt(0) == '\r') {
                    --startOffset;
                }
            }
        } else if (hasNextLine) {
            // Also remove the delimiter after the range, including an LF of CRLF
            ++endOffset;
            String delim = styledText.getTextRange(endOffset - 1, 1);
            char ch = delim.charAt(0);
            // 13 is CR; if LF follows, the end grows once more. Deleting the first line of
            // "a\r\nb\r\nc" removes offsets 0 to 2 and leaves "b\r\nc".
            if (ch == 13 && endOffset < styledText.getCharCount()) {
                delim = styledText.getTextRange(endOffset, 1);
                if (delim.charAt(0) == '\n') {
                    ++endOffset;
                }
            }
        }

        styledText.replaceTextRange(startOffset, endOffset - startOffset, "");
    }
}
