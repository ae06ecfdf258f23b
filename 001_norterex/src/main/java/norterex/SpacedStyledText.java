/*
 * StyledText with a setting-driven default line spacing, optional per-line spacings and its own
 * key bindings. Per-line spacings sit in lineSpacings, which LineSpacingProvider reads for
 * drawing. Height queries use lineOffsets, a cached running sum that is rebuilt on demand and
 * dropped when text is verified or replaced or a spacing changes. A listener on StyledText's key
 * verification asks the binding map and cancels default handling when a binding handles the key.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

public class SpacedStyledText extends StyledText {
    private static final IntegerProperty lineSpacingOption = new LineSpacingOption();

    /**
     * Maps a key code combined with modifier bits to its binding; letters are stored under both
     * cases.
     */
    private final Map keyBindings = new HashMap<>();

    /**
     * Per-line spacing indexed by line, null when none were set; sized to the line count at the
     * last setLineSpacingAt call.
     */
    int[] lineSpacings;
    /**
     * Entry i is the top of line i, so entry lineCount is the total height; null means rebuild.
     */
    private int[] lineOffsets;

    public SpacedStyledText(Composite composite, int style) {
        super(composite, style);

        int spacing = lineSpacingOption.getValue();
        if (spacing > 0) {
            setLineSpacing(spacing);
        }

        Listener listener = event -> {
            if (event.type == SWT.Verify) {
                // A pending edit can change line count or heights, so the cached offsets are
                // dropped.
                invalidateLineOffsets();
            } else if (event.type == 3005) { // StyledText's internal VerifyKey event
                if (!event.doit) {
                    return;
                }
                int keyCode = event.keyCode & SWT.KEY_MASK;
                boolean isNoKey = keyCode == 0;
                if (isNoKey) {
                    return;
                }
                KeyBindingAction binding = findBinding(event);
                // A binding returning true vetoes the key so StyledText does not also act on it.
                if (binding != null && binding.handleKey(this, event)) {
                    event.doit = false;
                }
            }
        };
        addListener(SWT.Verify, listener);
        addListener(3005, listener);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        invalidateLineOffsets();
    }

    public int lineSpacingAt(int lineNo) {
        // Falls back to the widget-wide spacing when no per-line array exists or the line lies
        // beyond it.
        if (lineSpacings == null || lineNo >= lineSpacings.length) {
            return getLineSpacing();
        }
        return lineSpacings[lineNo];
    }

    public void setLineSpacingAt(int lineNo, int lineSpacing) {
        // The array is resized to the current line count, keeping the overlapping prefix, so
        // lineNo must be below getLineCount().
        int lineCount = getLineCount();
        if (lineSpacings == null) {
            lineSpacings = new int[lineCount];
            setLineSpacingProvider(new LineSpacingProvider(this));
        } else if (lineSpacings.length != lineCount) {
            int[] newSpacings = new int[lineCount];
            System.arraycopy(lineSpacings, 0, newSpacings, 0, Math.min(lineSpacings.length, newSpacings.length));
            lineSpacings = newSpacings;
        }
        lineSpacings[lineNo] = lineSpacing;
        invalidateLineOffsets();
    }

    public void clearLineSpacings() {
        lineSpacings = null;
        setLineSpacingProvider(null);
    }

    public final int getLineHeightAt(int line, boolean inludeSpacing) {
        if (!ensureLineOffsets()) {
            return getLineHeight() + (inludeSpacing ? getLineSpacing() : 0);
        }
        // Requires 0 <= line < getLineCount(); the height is the difference of consecutive
        // offsets.
        int height = lineOffsets[line + 1] - lineOffsets[line];
        if (!inludeSpacing) {
            height -= lineSpacings != null && line < lineSpacings.length ? lineSpacings[line] : getLineSpacing();
        }
        return height;
    }

    public int getTotalHeight() {
        int lineCount = getLineCount();
        if (!ensureLineOffsets()) {
            return (getLineHeight() + getLineSpacing()) * lineCount;
        }
        return lineOffsets[lineCount];
    }

    public void bindKey(int keyCode, KeyBindingAction binding) {
        if (binding == null) {
            throw new NullPointerException();
        }

        // Example: MOD1 | 'a' is stored under both MOD1 | 'A' and MOD1 | 'a'.
        int modifier = keyCode & SWT.MODIFIER_MASK;
        int key = keyCode & SWT.KEY_MASK;
        char character = (char) key;
        boolean isNoLetter = !Character.isDefined(key) || !Character.isLetter(character);
        if (isNoLetter) {
            // not a letter
            keyBindings.put(keyCode, binding);
        } else {
            // bind upper and lower case to allow for shift / caps lock
            keyBindings.put((int) Character.toUpperCase(character) | modifier, binding);
            keyBindings.put((int) Character.toLowerCase(character) | modifier, binding);
        }

        // unbind keyCode
        setKeyBinding(keyCode, SWT.NULL);
    }

    public KeyBindingAction findBinding(Event event) {
        return (KeyBindingAction) keyBindings.get(event.keyCode | event.stateMask);
    }

    /**
     * Returns "" for a negative line and also for the last line, because the next line's offset is
     * required. Only up to the last two characters before the next line are read, and only their
     * trailing CR/LF is returned, that is the line's delimiter.
     */
    public String getLineText(int lineNo) {
        StyledTextContent content = getContent();
        int lineCount = content.getLineCount();
        if (lineNo < 0 || lineNo >= lineCount - 1) {
            return "";
        }

        int offset = content.getOffsetAtLine(lineNo);
        int offsetNext = content.getOffsetAtLine(lineNo + 1);
        // Example: a line "abc\n" gives txt "c\n", and scanning back stops at 'c' and returns
        // "\n". For "ab\r\n" no other character is found in "\r\n", so all of it is returned.
        int start = Math.max(offset, offsetNext - 2);
        String txt = content.getTextRange(start, offsetNext - start);

        int i = txt.length();
        while (i-- > 0) {
            char c = txt.charAt(i);
            if (c != '\n' && c != '\r') {
                return txt.substring(i + 1);
            }
        }
        return txt;
    }

    @Override
    public void setFont(@Nullable Font font) {
        super.setFont(font);
        if (font != null) {
            GC gc = new GC(this);
            try {
                // Fixes line metrics from the new font; the temporary GC used to measure it is
                // disposed even if that fails.
                setFixedLineMetrics(gc.getFontMetrics());
            } finally {
                gc.dispose();
            }
        }
    }

    private boolean ensureLineOffsets() {
        if (lineSpacings == null) {
            // no spacings --> no offsets
            lineOffsets = null;
            return false;
        }
        if (lineOffsets != null) {
            return true;
        }

        int lineCount = getLineCount();
        lineOffsets = new int[lineCount + 1];
        lineOffsets[0] = 0;
        // Example: three lines of height 10, lineSpacings {2, 0} and widget spacing 1 give offsets
        // 0, 12, 22, 33. The third line lies beyond the array and takes the widget spacing.
        for (int line = 0; line < lineCount; line++) {
            int height = getLineHeight(getOffsetAtLine(line));
            int spacing = line < lineSpacings.length ? lineSpacings[line] : getLineSpacing();
            lineOffsets[line + 1] = lineOffsets[line] + height + spacing;
        }
        return true;
    }

    private void invalidateLineOffsets() {
        lineOffsets = null;
    }
}
