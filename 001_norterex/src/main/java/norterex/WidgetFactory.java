/*
 * Static factory for SWT widgets that gives each one the dispatcher's default font, margins that
 * apply only on macOS and, for some widgets, localized text. Text controls share keyboard
 * behaviour: createTextInternal adds a MOD1+A select-all listener, and installKeyFilter decides
 * when Return and Tab traverse. StyledText also gets word-delete keys and, on macOS, Emacs-style
 * Ctrl bindings, plus a focus listener that hides the selection while unfocused. The progress
 * helpers map any long range onto one fixed 0..500 bar scale, so a bar must be made by
 * createProgressBar or set up by initProgressBar before updateProgressBar is used on it.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WidgetFactory {
    /**
     * Read once at class load; when true, every panel from createPanel draws a red outline for
     * layout debugging.
     */
    private static final boolean paintOutline = SystemProperties.getBoolean("debug.panel.paintOutline", false);
    /**
     * Fixed at class load to whether the platform is macOS, and used as the argument in
     * handleEnterKey's option check.
     */
    public static final boolean nativeLayout = Platform2.isMacOs();

    /**
     * One shared instance of the keypad-Enter setting, read in handleEnterKey.
     */
    private static final BooleanProperty keypadCrDefaultButtonOption = new KeypadCrDefaultButtonOption();

    @NotNull
    public static Button createButton(boolean toggle, @NotNull Composite parent) {
        // A toggle button stays pressed until clicked again, while a push button does not.
        int style = toggle
                ? SWT.TOGGLE
                : SWT.PUSH;
        final Button button = new Button(parent, style);
        DisplayManager.getDispatcher().applyDefaultFont(button);

        // Extra margins are set only on macOS; other platforms keep the widget's own spacing.
        if (Platform2.isMacOs()) {
            Sizes.setMargins(button, new Margins(6, 0, 6, 3));
        }

        return button;
    }

    @NotNull
    public static Button createCheckBox(@NotNull String text, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.CHECK);
        DisplayManager.getDispatcher().applyDefaultFont(button);

        // The label goes through Localization with the checkbox kind and the parent as context
        // before it is shown.
        button.setText(Localization.translateRequired(text, ComponentKind.checkbox, parent));

        if (Platform2.isMacOs()) {
            Sizes.setMargins(button, new Margins(0, 1, 0, 0));
        }

        return button;
    }

    @NotNull
    public static Combo createCombo(@NotNull Composite parent) {
        final Combo combo = new Combo(parent, SWT.BORDER);
        DisplayManager.getDispatcher().applyDefaultFont(combo);

        if (Platform2.isMacOs()) {
            Sizes.setMargins(combo, new Margins(0, 0, 3, 2));
        }

        // Key handling: Escape closes an open drop-down list, and MOD1+A selects all text in the
        // edit field.
        combo.addListener(SWT.KeyDown, event -> {
            // Masking keeps only modifier bits, so the checks compare modifiers exactly; for
            // example, Shift+Escape has mod != 0 and does not close the list.
            int mod = event.stateMask & SWT.MODIFIER_MASK;

            if (mod == 0 && event.keyCode == SWT.ESC && combo.getListVisible()) {
                combo.setListVisible(false);
                event.doit = false;
                // Setting the type to SWT.None stops SWT from passing the event to later
                // listeners, and doit=false keeps the platform from handling the key.
                event.type = SWT.None;
            } else if (mod == SWT.MOD1 && event.keyCode == 'a') {
                // The selection runs from 0 to the text length, so for "abc" it becomes (0, 3).
                combo.setSelection(new Point(0, combo.getText().length()));
                event.doit = false;
                event.type = SWT.None;
            }
        });

        return combo;
    }

    @NotNull
    public static Combo createReadOnlyCombo(@NotNull Composite parent) {
        final Combo combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
        DisplayManager.getDispatcher().applyDefaultFont(combo);

        if (Platform2.isMacOs()) {
            Sizes.setMargins(combo, new Margins(0, 0, 3, 3));
        }

        return combo;
    }

    @NotNull
    public static Label createLabel(@NotNull Composite parent) {
        Label term = new Label(parent, SWT.NONE);
        DisplayManager.getDispatcher().applyDefaultFont(term);

        return term;
    }

    @NotNull
    public static Label createImageLabel(@NotNull Image image, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        DisplayManager.getDispatcher().applyDefaultFont(label);

        label.setImage(image);

        return label;
    }

    @NotNull
    public static Label createTextLabel(@NotNull String text, @NotNull Composite parent) {
        // Unlike createWrappingLabel, this translates the text first; both create a left-aligned
        // label.
        return createStyledLabel(Localization.translateRequired(text, ComponentKind.label, parent), SWT.LEFT, parent);
    }

    @NotNull
    public static Label createWrappingLabel(@NotNull String text, @NotNull Composite parent) {
        return createStyledLabel(text, SWT.LEFT, parent);
    }

    @NotNull
    public static Label createStyledLabel(@NotNull String text, int style, @NotNull Composite parent) {
        final Label label = new Label(parent, style);
        DisplayManager.getDispatcher().applyDefaultFont(label);

        label.setText(text);

        return label;
    }

    @NotNull
    public static Link createLink(@NotNull String text, @NotNull Listener listener, @NotNull Composite parent) {
        return createLinkWithFont(text, null, listener, parent);
    }

    @NotNull
    public static Link createLinkWithFont(@NotNull String text, @Nullable Font font, @NotNull Listener listener, @NotNull Composite parent) {
        final Link link = new Link(parent, SWT.NONE);

        // A caller-supplied font replaces the default font.
        if (font != null) {
            link.setFont(font);
        } else {
            DisplayManager.getDispatcher().applyDefaultFont(link);
        }

        WidgetUtils.initLinkColor(link);

        if (Platform2.isMacOs()) {
            Sizes.setMargins(link, new Margins(0, 0, 0, 2));
        }

        // The listener receives SWT.Selection events when a link in the text is clicked.
        link.setText(text);
        link.addListener(SWT.Selection, listener);

        return link;
    }

    @NotNull
    public static Composite createPanel(@NotNull Composite body) {
        // NO_RADIO_GROUP keeps radio buttons in this panel from forming one automatic group;
        // ButtonGroup in createRadioButton handles grouping instead.
        Composite res = new Composite(body, SWT.NO_RADIO_GROUP);
        ThemeUtils.setSkinClass("inherit", res);
        if (paintOutline) {
            res.addPaintListener(e -> {
                e.gc.setForeground(res.getDisplay().getSystemColor(SWT.COLOR_RED));
                final Point size = res.getSize();
                // Subtracting 1 keeps the rectangle inside the panel; a 100x40 panel gets a
                // rectangle from (0,0) to (99,39).
                e.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
            });
        }
        return res;
    }

    @NotNull
    public static ProgressBar createProgressBar(@NotNull Composite body) {
        // 0..500 is the fixed scale that initProgressBar and updateProgressBar also assume.
        return createBoundedProgressBar(0, 500, body);
    }

    /**
     * Gives a bar created elsewhere the same 0..500 scale, so updateProgressBar can be used on it.
     */
    public static void initProgressBar(ProgressBar progressBar) {
        progressBar.setMinimum(0);
        progressBar.setMaximum(500);
    }

    public static void updateProgressBar(long value, final long maxVal, ProgressBar progressBar) {
        // Scales in double and rounds, then clamps to 0..500; for example, 30 of 120 gives
        // 30*500/120 = 125.
        progressBar.setSelection(RangeUtils.clamp(0, (int) Math.round(1d * value * 500 / maxVal), 500));
    }

    public static void updateProgress(long value, long maxVal, ProgressPanel progressPanel) {
        // With no known total, the raw values are passed on unscaled.
        if (maxVal == 0) {
            progressPanel.setProgress(value, maxVal);
        } else {
            // 250 of 1000 becomes 125, and an overshoot such as 1200 of 1000 gives 600, which is
            // clamped to 500.
            int newValue = (int) Math.round(1d * value * 500 / maxVal);
            progressPanel.setProgress(RangeUtils.clamp(0, newValue, 500), 500L);
        }
    }

    @NotNull
    public static Button createRadioButton(@NotNull String text, @NotNull final ButtonGroup group, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.RADIO);
        DisplayManager.getDispatcher().applyDefaultFont(button);

        button.setText(Localization.translateRequired(text, ComponentKind.radioButton, parent));
        // The group tracks this button alongside its other radio buttons.
        group.addButton(button);

        if (Platform2.isMacOs()) {
            Sizes.setMargins(button, new Margins(0, 1, 0, 0));
        }

        return button;
    }

    @NotNull
    public static SashComposite createContainer(@NotNull Composite parent) {
        return new SashComposite(parent, SWT.SMOOTH | SWT.VERTICAL);
    }

    @NotNull
    public static StyledText createStyledText(@NotNull Composite parent, int flags) {
        StyledText text = new StyledText(parent, flags);
        // Passing true also installs the focus listener that hides the selection while unfocused.
        configureStyledText(text, true);
        ThemeUtils.setSkinClass("no-selection", text);

        return text;
    }

    public static void configureStyledText(StyledText text, boolean supportDockKeys) {
        // The traverse filter, the key bindings and, only when supportDockKeys is true, the focus
        // selection colors.
        installKeyFilter(text);
        bindStyledTextKeys(text);
        if (supportDockKeys) {
            installFocusSelection(text);
        }
    }

    public static void bindStyledTextKeys(@NotNull StyledText text) {
        // MOD1+A selects all, and Ctrl+Backspace or Ctrl+Delete removes a whole word on every
        // platform.
        text.setKeyBinding('A' | SWT.MOD1, ST.SELECT_ALL);
        text.setKeyBinding(SWT.CTRL | SWT.BS, ST.DELETE_WORD_PREVIOUS);
        text.setKeyBinding(SWT.CTRL | SWT.DEL, ST.DELETE_WORD_NEXT);

        // The Emacs-style bindings below apply only on macOS while the swt.modifiers.macOS
        // property is "true" or unset, because the default is "true".
        if (!Platform2.isMacOs() || !"true".equals(System.getProperty("swt.modifiers.macOS", "true"))) {
            return;
        }

        // Emacs-style Ctrl bindings
        bindMacKey('A', ST.LINE_START, ST.SELECT_LINE_START, text);
        bindMacKey('B', ST.COLUMN_PREVIOUS, ST.SELECT_COLUMN_PREVIOUS, text);
        bindMacKey('E', ST.LINE_END, ST.SELECT_LINE_END, text);
        bindMacKey('F', ST.COLUMN_NEXT, ST.SELECT_COLUMN_NEXT, text);
        bindMacKey('N', ST.LINE_DOWN, ST.SELECT_LINE_DOWN, text);
        bindMacKey('P', ST.LINE_UP, ST.SELECT_LINE_UP, text);

        // Ctrl+D deletes forward, Ctrl+H deletes backward and Ctrl+W deletes the previous word.
        text.setKeyBinding(SWT.CTRL | 'D', ST.DELETE_NEXT);
        text.setKeyBinding(SWT.CTRL | 'H', ST.DELETE_PREVIOUS);
        text.setKeyBinding(SWT.CTRL | 'W', ST.DELETE_WORD_PREVIOUS);
    }

    @NotNull
    public static Text createTextField(boolean wrap, boolean hasBorder, @NotNull Composite parent) {
        // Scroll bars are always requested; wrapping and the border are optional.
        int style = SWT.H_SCROLL | SWT.V_SCROLL;
        if (wrap) {
            style |= SWT.WRAP;
        }
        if (hasBorder) {
            style |= SWT.BORDER;
        }
        return createTextWithStyle(parent, style);
    }

    @NotNull
    public static Text createHintedText(String watermark, @NotNull Composite parent) {
        // A search-style field that shows the watermark as hint text. It gets no key filter and no
        // select-all listener.
        int style = SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH;
        Text text = new Text(parent, style);
        DisplayManager.getDispatcher().applyDefaultFont(text);
        text.setMessage(watermark);
        return text;
    }

    @NotNull
    public static Text createTextInput(@NotNull Composite parent, boolean selectAll) {
        return createTextInternal(parent, SWT.SINGLE | SWT.BORDER, selectAll);
    }

    @NotNull
    public static Text createTextWithFlags(@NotNull Composite parent, int flags) {
        // SINGLE is always added to the caller's flags, and the select-all listener is always on.
        return createTextInternal(parent, flags | SWT.SINGLE, true);
    }

    @NotNull
    public static Text createWrappedText(boolean rightAligned, @NotNull Composite parent) {
        int flags = SWT.SINGLE | SWT.BORDER;
        flags |= rightAligned ? SWT.RIGHT : SWT.LEFT;
        return createTextInternal(parent, flags, true);
    }

    public static void handleEnterKey(Event e) {
        // Called only after installKeyFilter has set doit to false. Traversal is re-allowed only
        // for keypad Enter when the option call returns true and the shell has a default button
        // that is enabled; otherwise doit stays false.
        if (e.keyCode == SWT.KEYPAD_CR && keypadCrDefaultButtonOption.setValue(nativeLayout)) {
            Button defButton = ((Control) e.widget).getShell().getDefaultButton();
            if (defButton != null && defButton.isEnabled()) {
                e.doit = true;
            }
        }
    }

    @NotNull
    public static Slider createSlider(@NotNull Composite parent) {
        Slider result = new Slider(parent, SWT.VERTICAL);
        final Point size = Sizes.computeSize(result);
        // The hint keeps the computed width and makes the slider three times as tall; a width of
        // 15 gives a 15x45 hint.
        Sizes.setSizeHint(result, new Point(size.x, size.x * 3));
        return result;
    }

    @NotNull
    private static ProgressBar createBoundedProgressBar(int min, int max, @NotNull Composite parent) {
        final ProgressBar progressBar = new ProgressBar(parent, SWT.SMOOTH);
        progressBar.setMinimum(min);
        progressBar.setMaximum(max);
        return progressBar;
    }

    private static void installFocusSelection(@NotNull StyledText text) {
        // Starting with the selection in the widget's own colors hides it until the first focus,
        // when SelectionColorFocusListener resets both colors to null.
        text.setSelectionBackground(text.getBackground());
        text.setSelectionForeground(text.getForeground());
        text.addFocusListener(new SelectionColorFocusListener(text));
    }

    /**
     * Ctrl+key binds the code argument, and Shift+Ctrl+key binds the third argument; for example,
     * Ctrl+E moves to line end and Shift+Ctrl+E selects to line end.
     */
    private static void bindMacKey(char key, int code, int mod, StyledText text) {
        text.setKeyBinding(key | SWT.CTRL, code);
        text.setKeyBinding(key | SWT.SHIFT | SWT.CTRL, mod);
    }

    @NotNull
    private static Text createTextWithStyle(@NotNull Composite parent, int style) {
        // MULTI is added here, so every caller gets a multi-line field with select-all and the
        // traverse filter.
        final Text text = createTextInternal(parent, SWT.MULTI | style, true);
        installKeyFilter(text);

        return text;
    }

    private static void installKeyFilter(Control control) {
        // Setting doit to false on a traverse event keeps the key in the control (a newline for
        // Return) instead of moving focus or pressing the default button.
        control.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_RETURN) {
                // Return only traverses (to the default button) with Ctrl, or on macOS from the keypad or with Cmd
                int modifiers = e.stateMask & SWT.MODIFIER_MASK;
                // Only an exact Ctrl modifier counts; Ctrl+Shift+Return does not traverse.
                e.doit = modifiers == SWT.CTRL;
                if (!e.doit) {
                    if (Platform2.isMacOs()) {
                        // On macOS, Return from the numeric keypad or with Command alone also
                        // traverses.
                        e.doit = e.keyLocation == SWT.KEYPAD || modifiers == SWT.COMMAND;
                    }
                    if (!e.doit) {
                        // This runs last, so the keypad option check applies only when no modifier
                        // rule has already allowed traversal.
                        handleEnterKey(e);
                    }
                }
            } else if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                // let Tab leave the control unless MOD1 is held
                if ((e.stateMask & SWT.MOD1) == 0) {
                    // Without MOD1, Tab and Shift+Tab move focus even in multi-line text; with
                    // MOD1 held, doit is left as SWT set it.
                    e.doit = true;
                }
            }
        });
    }

    private static Text createTextInternal(@NotNull Composite parent, int style, boolean selectAll) {
        final Text text = new Text(parent, style);
        DisplayManager.getDispatcher().applyDefaultFont(text);

        // The macOS margin is applied only to single-line fields.
        if ((style & SWT.SINGLE) > 0 && Platform2.isMacOs()) {
            Sizes.setMargins(text, new Margins(0, 1, 0, 0));
        }

        if (selectAll) {
            text.addListener(SWT.KeyDown, event -> {
                // A listener that ran earlier and consumed the key (doit false) is respected, so
                // select-all does not run.
                if (!event.doit) {
                    return;
                }

                // The state mask must equal MOD1 exactly; MOD1+Shift+A is not handled here.
                if (event.stateMask == SWT.MOD1 && event.keyCode == 'a') {
                    text.selectAll();
                    event.doit = false;
                }
            });
        }

        return text;
    }
}
