/*
 * Wraps a StyledText that edits a commit message, adding NUL filtering, spell checking with a
 * Rewrap menu item, undo grouping, file-name completion and a placeholder for empty text. The
 * constructor builds the widget and its StyledTextUndoTarget; the on* methods only add listeners
 * to that widget. Programmatic edits go through captureState, which snapshots the text, selection
 * and line delimiter as a CommitMessage, and restoreState, which applies a changed snapshot as a
 * single undo step; replaceSelection combines the two. completionPopup stays null until
 * initCompletion runs, and the context menu, setEnabledState, RewrapMenuItem and cancelCompletion
 * all depend on it.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supports the following features:
 * <ul>
 * <li>Undo/Redo</li>
 * <li>File list completion</li>
 * <li>Spell checking</li>
 * </ul>
 */
public final class CommitMessageModel {
    /**
     * One CompleteWtFilesProp instance shared by all models.
     */
    static final BooleanProperty completeWtFilesProp = new CompleteWtFilesProp();

    /*
     * State
     */

    final StyledText text;
    /**
     * restoreState casts this to UndoStack, so it must also implement that type.
     */
    private final StyledTextUndoTarget textHelper;
    private final ChangeSource completionSource;
    /**
     * Set by setFileSupplier or setCombinedFileSupplier; in the combined case it holds the union
     * of both file sets.
     */
    Supplier fileSupplier;

    /*
     * Commit message completion popup
     */

    LineLengthGuides completionPopup;

    public CommitMessageModel(boolean isCommentUsed,
                              @NotNull Point defaultSize,
                              @NotNull ChangeSource completionSource,
                              @NotNull ShellScope scope,
                              @NotNull Composite parent) {

        this.completionSource = completionSource;

        // A border is added only when isCommentUsed is true.
        int style = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
        if (isCommentUsed) {
            style |= SWT.BORDER;
        }
        text = new RedrawingStyledText(this, parent, style);
        WidgetFactory.configureStyledText(text, false);
        new WordCaretMovement().attach(text);

        // Prohibit null characters
        text.getContent().addTextChangeListener(new NullCharFilter(this));

        AccessibleNames.setAccessibleName("commit message", text);

        // Supplies a FilteredCompletionList around the source's spell checker, or null when the
        // source has none. The menu wrapper keeps the spell-check entries and appends Rewrap only
        // after initCompletion has run.
        SpellCheckHighlighter.install(() -> {
            final SpellChecker target = completionSource.getSpellChecker();
            return ((target != null) ? new FilteredCompletionList(this, target) : null);
        }, text, (Function<MenuFiller, MenuFiller>) filler -> m -> {
            filler.fillMenu(m);
            if (completionPopup != null) {
                m.markSeparatorNeeded();
                m.add(new RewrapMenuItem(this, "Rewrap"));
            }
        }, scope);

        Sizes.setPreferredSize(text, defaultSize);

        textHelper = new StyledTextUndoTarget(text);
    }

    public void updateMargins() {
        // Four pixels scaled by the DPI factor, so a factor of 2 gives 8 pixels on every side.
        final int m = 4 * WidgetUtils.getDpiFactorOf(text);

        text.setLeftMargin(m);
        text.setTopMargin(m);
        text.setRightMargin(m);
        text.setBottomMargin(m);
    }

    public void onFocusLost(
            @NotNull final Runnable runnable) {
        // Bound to SWT.Modify, so the runnable runs on every text change.
        text.addListener(SWT.Modify, new Listener() {
            public void handleEvent(final Event e) {
                runnable.run();
            }
        });
    }

    public void onShow(
            @NotNull final Runnable runnable) {
        // Bound to SWT.FocusIn, so the runnable runs each time the widget gains focus.
        text.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(final Event e) {
                runnable.run();
            }
        });
    }

    public void onKeyDown(
            @NotNull final Runnable runnable) {
        text.addListener(SWT.KeyDown, new ActionOnEventListener(this, runnable));
    }

    public void onTextModified(
            @NotNull final Runnable runnable) {
        // Application-defined event type, not an SWT constant
        text.addListener(3011, new Listener() {
            public void handleEvent(final Event e) {
                runnable.run();
            }
        });
    }

    public void attachContextMenu(
            final Action action) {
        // Registers the action's shortcut handling on the text widget.
        ShortcutDispatcher.addShortcutHandler(action, text);
    }

    /*
     * Operations
     */

    @NotNull
    public Control getControl() {
        return text;
    }

    @NotNull
    public String getMessage() {
        return text.getText();
    }

    @NotNull
    public String getCleanedMessage() {
        String s = getMessage();
        // Only editable sources go through StringUtils.surround with space, tab, CR and LF;
        // otherwise the raw text is returned.
        if (completionSource.isEditable()) {
            s = StringUtils.surround(s, " \t\r\n", true, true);
        }

        return s;
    }

    public void setMessage(
            @Nullable final String message) {
        final String oldMessage = text.getText();
        // null becomes the empty string, so a null message empties the editor.
        final String newMessage = StringUtils.nullToEmpty(message);

        // error stays true unless both setText and clearing the undo helper finish. In that case
        // both texts are logged in quoted form, and the exception still propagates because there
        // is no catch.
        boolean error = true;
        try {
            text.setText(newMessage);
            textHelper.clear();
            error = false;
        }
        finally {
            if (error) {
                final Logger2 logger = Log.getLogger("commitMessageEditor");
                logger.error("Failed to set text: " + StringEscapes.quote(newMessage));
                logger.error("Previous text: " + StringEscapes.quote(oldMessage));
            }
        }
    }

    /**
     * Replaces selected section with given text, optionally performing a "linewise" application
     */
    public void replaceSelection(
            final String replacement,
            final boolean linewise) {
        // CRLF is first reduced to LF, and every LF then becomes the widget's delimiter; reducing
        // first keeps an existing CRLF from turning into CR CR LF. Example with a CRLF delimiter:
        // "a\r\nb\nc" becomes "a\nb\nc" and then "a\r\nb\r\nc".
        String s = replacement.replace("\r\n", "\n").replace("\n", text.getLineDelimiter());
        final Point selection = text.getSelection();
        // Linewise insertion applies only to an empty selection; a selected range is always
        // replaced as plain text.
        if (linewise && (selection.x == selection.y)) {
            final CommitMessage xm = CommitMessage.insertLinewise(captureState(), s);
            restoreState(xm);
        }
        else {
            final CommitMessage xm = CommitMessage.replaceSelection(captureState(), s);
            restoreState(xm);
        }
    }

    /**
     * @see #restoreState(CommitMessage)
     */
    public CommitMessage captureState() {
        // A disposed widget yields an empty message with an empty selection at 0 and LF as the
        // delimiter.
        if (text.isDisposed()) {
            return new CommitMessage("", new IntRange(0, 0), "\n");
        }

        final Point selection = text.getSelection();
        final String message = text.getText();
        return new CommitMessage(message, new IntRange(selection.x, selection.y),
                                 text.getLineDelimiter());
    }

    /**
     * Restores text and selection.
     */
    public void restoreState(@NotNull final CommitMessage recent) {
        // The local text is the current string, while this.text is the widget.
        final String text = this.text.getText();
        final Point selection = this.text.getSelection();

        final UndoStack undoStack = (UndoStack) textHelper;

        // Perform as one undo
        undoStack.setGrouping(true);
        try {
            // If prefix and suffix are unmodified, only insert the changed middle part
            final String newData = recent.text();
            final IntRange newSelection = recent.selection();
            // When the text before the old selection equals the new text before the new selection,
            // and likewise after both selections, only the middle differs, and insert replaces the
            // current selection with it. Example: "fix bug" with 4..7 selected and target "fix
            // typo" with 4..8 share the prefix "fix " and an empty suffix, so "typo" is inserted
            // and 4..8 selected.
            if (text.substring(0, selection.x).equals(newData.substring(0, newSelection.start)) &&
                text.substring(selection.y, text.length()).equals(newData.substring(newSelection.end,
                                                                                    newData.length()))) {

                final String selected = newData.substring(newSelection.start, newSelection.end);
                this.text.insert(selected);
                this.text.setSelection(newSelection.start, newSelection.end);
            }
            else {
                // Replace everything after the common prefix
                final int commonPrefix = StringUtils.commonPrefixLength(text, newData);
                final int replaceLength = text.length() - commonPrefix;
                if ((commonPrefix < text.length()) || (commonPrefix < newData.length())) {
                    this.text.replaceTextRange(commonPrefix, replaceLength, newData.substring(commonPrefix));
                }

                final Point currSelection = this.text.getSelection();
                // The selection is set only when it differs from the target.
                if ((currSelection.x != newSelection.start) || (currSelection.y != newSelection.end)) {
                    this.text.setSelection(newSelection.start, newSelection.end);
                }
            }
        }
        catch (final IllegalArgumentException e) {
            // Rethrown with the current text, the selection and the target appended to the
            // message, keeping the original cause.
            throw new IllegalArgumentException(
                    "CURRENT TEXT:\n" + text + "\n" + "CURRENT SELECTION:\n" + selection + "\n" + "DOCUMENT:\n" +
                    recent, e);
        }
        finally {
            undoStack.setGrouping(false);
        }
    }

    public void setEnabledState(final boolean enabled) {
        // Returns early when the state is unchanged, so the skin class and the guides are left
        // alone.
        if (text.isEnabled() == enabled) {
            return;
        }

        text.setEnabled(enabled);
        // A disabled widget gets the "disabled" skin class; enabling clears it with null.
        ThemeUtils.setSkinClass(enabled ? null : "disabled", text);
        if (completionPopup != null) {
            completionPopup.refresh();
        }
    }

    /**
     * offset is a line index. Values out of range are ignored; otherwise the caret goes to the end
     * of that line. Example with LF: for lines "ab" and "cde", index 1 starts at 3 and the caret
     * ends at 6.
     */
    public void setCaretToLine(final int offset) {
        if ((offset >= 0) && (offset < text.getLineCount())) {
            final String line = text.getLine(offset);
            final int lineStart = text.getOffsetAtLine(offset);
            text.setSelection(lineStart + line.length());
        }
    }

    public void setFileSupplier(@NotNull final Supplier supplier) {
        fileSupplier = supplier;
        showPopup(new SupplierSelectionFinder(this, supplier));
    }

    public void setCombinedFileSupplier(@NotNull final Supplier supplier) {
        // This offers the union of index and working-tree files, with the HashSet dropping
        // duplicates. The given supplier must return a CommitFileSets.
        this.fileSupplier = new Supplier() {
            @Override
            public Object get ( ) {
                final CommitFileSets commitSelection = (CommitFileSets) supplier.get();
                final Set r = new HashSet();
                r.addAll(commitSelection.getStagedFiles());
                r.addAll(commitSelection.getLocalFiles());
                return r;
            }
        };
        // The completer gets the original supplier, while fileSupplier holds the union.
        showPopup(new PreferredSelectionFinder(this, supplier));
    }

    public void initCompletion(ChangeRegistry registry,
                               final Supplier supplier) {
        // Must run before cancelCompletion, and before Rewrap can appear in the context menu.
        completionPopup = new LineLengthGuides(this.text, registry, completionSource, supplier);
    }

    public boolean isFocused() {
        return text.isFocusControl();
    }

    public void activate() {
        WidgetUtils.focusIfVisible(text);
    }

    public void installPlaceholder() {
        // Show placeholder if text is empty
        final Listener paintListener = new Listener() {
            @Override
            public void handleEvent(final Event event) {
                // Nothing is drawn or scheduled while the widget holds any text.
                if (text.getCharCount() > 0) {
                    return;
                }

                if (event.type == SWT.Paint) {
                    // The wording depends on whether the widget has focus.
                    final String placeholderText = text.isFocusControl()
                                                   ? "No commit message yet."
                                                   : "Enter commit message here.";

                    final Rectangle clientArea = text.getClientArea();

                    // The GC's foreground and font are restored in finally, so later painting with
                    // the same GC is unaffected.
                    final Color oldForeground = event.gc.getForeground();
                    final Font oldFont = event.gc.getFont();
                    try {
                        final Color lightForeground =
                                ThemeUtils.getColor("table.auxiliary.foregroundLight", event.display);
                        event.gc.setForeground(lightForeground);
                        event.gc.setFont(DisplayManager.getDispatcher().getPlaceholderFont());
                        WidgetUtils.drawCenteredText(placeholderText, clientArea, event.gc);
                    }
                    finally {
                        event.gc.setForeground(oldForeground);
                        event.gc.setFont(oldFont);
                    }
                }
                else {
                    // Schedule redraw
                    DisplayManager.timerExec(500, new Runnable() {
                        public void run() {
                            if (text.isDisposed()) {
                                return;
                            }

                            text.redraw();
                        }
                    });
                }
            }
        };
        text.addListener(SWT.Paint, paintListener);
        text.addListener(SWT.FocusIn, paintListener);
        text.addListener(SWT.FocusOut, paintListener);
    }

    public void onDeactivate(Runnable action) {
        text.addListener(SWT.Modify, new LineCountListener(this, action));
    }

    public int getCaretBottom() {
        // Caret top plus one line height gives the bottom pixel of the caret line; for example, y
        // 20 and height 15 give 35.
        return Sizes.getCaretLocation(text).y + text.getLineHeight();
    }

    public void cancelCompletion() {
        // Requires initCompletion to have been called first. The guides stay registered: this runs
        // again for every unchanged message, and they show no popup of their own to close.
        completionPopup.redrawText();
    }

    /**
     * Every call attaches a new completer to the same widget.
     */
    private void showPopup(final CompletionSourceBase s) {
        final FileNameCompleter completer = new FileNameCompleter(s);
        completer.attachToStyledText(text);
    }

} // class CommitMessageModel
