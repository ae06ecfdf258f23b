package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A key stroke: SWT modifier bits and a key code. Letters are kept in upper case, as the shortcut
 * defaults name them, so {@code of(SWT.MOD1, 'A')} and {@code of(SWT.MOD1, 'a')} are equal.
 * Immutable.
 */
public final class ControlLayout {

    private final int modifiers;
    private final int keyCode;

    private ControlLayout(int modifiers, int keyCode) {
        // Bits outside SWT.MODIFIER_MASK are dropped, so equals and hashCode see only modifier
        // keys.
        this.modifiers = modifiers & SWT.MODIFIER_MASK;
        this.keyCode = normalize(keyCode);
    }

    // ---------------------------------------------------------------------------------------
    // Creation

    @NotNull
    public static ControlLayout of(int modifiers, int keyCode) {
        return new ControlLayout(modifiers, keyCode);
    }

    /**
     * keyStroke, keyOf, create and createKeyStroke all behave exactly like of.
     */
    @NotNull
    public static ControlLayout keyStroke(int modifiers, int keyCode) {
        return of(modifiers, keyCode);
    }

    @NotNull
    public static ControlLayout keyOf(int modifiers, int keyCode) {
        return of(modifiers, keyCode);
    }

    @NotNull
    public static ControlLayout create(int modifiers, int keyCode) {
        return of(modifiers, keyCode);
    }

    @NotNull
    public static ControlLayout createKeyStroke(int modifiers, int keyCode) {
        return of(modifiers, keyCode);
    }

    // ---------------------------------------------------------------------------------------
    // Storage: the SWT accelerator value, modifiers | key code; 0 stands for no key stroke.

    /**
     * The stored key stroke, or null if none is stored under the key.
     */
    @Nullable
    public static ControlLayout read(@NotNull String key, @NotNull PrefsNode node) {
        // 0 is both the default for a missing key and what write stores for null, so both read as
        // no key stroke.
        int accelerator = node.getInt(key, 0);
        if (accelerator == 0) {
            return null;
        }
        // For example, SWT.MOD1 | 'A' splits back into modifiers SWT.MOD1 and key code 'A'.
        return of(accelerator & SWT.MODIFIER_MASK, accelerator & ~SWT.MODIFIER_MASK);
    }

    @Nullable
    public static ControlLayout readKeystroke(@NotNull String key, @NotNull PrefsNode node) {
        return read(key, node);
    }

    /**
     * Stores the key stroke; null is stored as "no key stroke", which overrides a default.
     */
    public static void write(@NotNull String key, @Nullable ControlLayout keyStroke, @NotNull PrefsNode node) {
        node.putInt(key, keyStroke != null ? keyStroke.getAccelerator() : 0);
    }

    public static void writeKeystroke(@NotNull String key, @Nullable ControlLayout keyStroke, @NotNull PrefsNode node) {
        write(key, keyStroke, node);
    }

    // ---------------------------------------------------------------------------------------

    public int getModifiers() {
        return modifiers;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /**
     * The value for {@code MenuItem.setAccelerator}.
     */
    public int getAccelerator() {
        return modifiers | keyCode;
    }

    /**
     * Whether the key event is this key stroke; other modifier keys held down make it differ.
     */
    public boolean matches(@NotNull Event event) {
        // State bits outside the modifier mask, such as mouse buttons, are ignored; a lower-case
        // key code matches its upper-case stroke.
        return (event.stateMask & SWT.MODIFIER_MASK) == modifiers && normalize(event.keyCode) == keyCode;
    }

    /**
     * The text shown for the key stroke, e.g. "Ctrl+Shift+F".
     */
    @NotNull
    public String getDisplayText() {
        return format(modifiers, keyCode);
    }

    /**
     * format, describe, toText, getText and toString all return getDisplayText.
     */
    @NotNull
    public String format() {
        return getDisplayText();
    }

    @NotNull
    public String describe() {
        return getDisplayText();
    }

    @NotNull
    public String toText() {
        return getDisplayText();
    }

    @NotNull
    public String getText() {
        return getDisplayText();
    }

    /**
     * The text for a key stroke, e.g. "Ctrl+Shift+F", or "⇧⌘F" on macOS.
     */
    @NotNull
    public static String format(int modifiers, int keyCode) {
        StringBuilder text = new StringBuilder();
        boolean mac = Platform2.isMacOs();
        // macOS shows symbols without separators in the order Control, Option, Shift, Command;
        // elsewhere the names are joined with plus signs.
        if (mac) {
            if ((modifiers & SWT.CTRL) != 0) {
                text.append('\u2303');
            }
            if ((modifiers & SWT.ALT) != 0) {
                text.append('\u2325');
            }
            if ((modifiers & SWT.SHIFT) != 0) {
                text.append('\u21e7');
            }
            if ((modifiers & SWT.COMMAND) != 0) {
                text.append('\u2318');
            }
        }
        else {
            if ((modifiers & SWT.CTRL) != 0) {
                text.append("Ctrl+");
            }
            if ((modifiers & SWT.ALT) != 0) {
                text.append("Alt+");
            }
            if ((modifiers & SWT.SHIFT) != 0) {
                text.append("Shift+");
            }
            // On other platforms SWT.COMMAND is shown as the Windows key.
            if ((modifiers & SWT.COMMAND) != 0) {
                text.append("Win+");
            }
        }
        // format is public, so a lower-case code passed in directly is raised here too.
        text.append(keyName(normalize(keyCode)));
        return text.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null.
        if (!(obj instanceof ControlLayout)) {
            return false;
        }
        ControlLayout other = (ControlLayout) obj;
        return modifiers == other.modifiers && keyCode == other.keyCode;
    }

    @Override
    public int hashCode() {
        // Equal strokes have equal fields and so equal accelerators, which keeps hashCode
        // consistent with equals.
        return getAccelerator();
    }

    @Override
    public String toString() {
        return getDisplayText();
    }

    // ---------------------------------------------------------------------------------------

    private static int normalize(int keyCode) {
        // Only ASCII a to z are raised; other key codes stay as given.
        return keyCode >= 'a' && keyCode <= 'z' ? Character.toUpperCase(keyCode) : keyCode;
    }

    @NotNull
    private static String keyName(int keyCode) {
        if (keyCode >= SWT.F1 && keyCode <= SWT.F20) {
            // SWT.F1 to SWT.F20 are consecutive, so SWT.F1 + 4 gives "F5".
            return "F" + (keyCode - SWT.F1 + 1);
        }
        switch (keyCode) {
            case SWT.CR:
            case SWT.KEYPAD_CR:
                return "Enter";
            case SWT.ESC:
                return "Esc";
            case SWT.TAB:
                return "Tab";
            case SWT.BS:
                return "Backspace";
            case SWT.DEL:
                return "Delete";
            case ' ':
                return "Space";
            case SWT.INSERT:
                return "Insert";
            case SWT.HOME:
                return "Home";
            case SWT.END:
                return "End";
            case SWT.PAGE_UP:
                return "Page Up";
            case SWT.PAGE_DOWN:
                return "Page Down";
            case SWT.ARROW_UP:
                return "Up";
            case SWT.ARROW_DOWN:
                return "Down";
            case SWT.ARROW_LEFT:
                return "Left";
            case SWT.ARROW_RIGHT:
                return "Right";
            case SWT.KEYPAD_ADD:
                return "Num +";
            case SWT.KEYPAD_SUBTRACT:
                return "Num -";
            case SWT.KEYPAD_MULTIPLY:
                return "Num *";
            case SWT.KEYPAD_DIVIDE:
                return "Num /";
            default:
                // Codes below 0x10000 show as their upper-cased character; anything else shows as
                // "#" and the number.
                return keyCode > 0 && keyCode < 0x10000
                       ? String.valueOf((char) Character.toUpperCase(keyCode))
                       : "#" + keyCode;
        }
    }
}
