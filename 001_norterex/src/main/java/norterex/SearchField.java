package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A search text field showing a hint text.
 */
public final class SearchField {
    private boolean active = true;
    private MenuFiller focusHandler;
    Text text;
    private String hintText;

    public static SearchField create() {
        return new SearchField();
    }

    private SearchField() {
    }

    /**
     * Creates a search field control.
     *
     * @param hint      hint text displayed in case of an empty search input
     * @param container parent container
     * @return new single control
     */
    public Control createControl(@NotNull String hint, @NotNull Composite container) {
        // Minimum width is 100 pixels scaled by the container's DPI factor.
        return createInputControl(hint, 100 * WidgetUtils.getDpiFactorOf(container), container);
    }

    /**
     * Creates a search field control with a decorator.
     *
     * @param hint      hint text displayed in case of an empty search input
     * @param container parent container
     * @return new complex control
     */
    public Pair createDecorated(@NotNull String hint, @NotNull Composite container) {
        return createWithFlag(hint, false, container);
    }

    /**
     * Creates a search field control with a decorator.
     *
     * @param hint         hint text displayed in case of an empty search input
     * @param fixedBorders draws a separator line at the right edge
     * @param composite    parent container
     * @return new complex control
     */
    public Pair createWithFlag(@NotNull String hint, boolean fixedBorders, @NotNull Composite composite) {
        return createWrapped(hint, 100 * WidgetUtils.getDpiFactorOf(composite), fixedBorders, composite);
    }

    /**
     * Creates a search text input control with a decorator and without a separator line.
     *
     * @param hint        hint text displayed in case of an empty search input
     * @param defaultSize minimum size
     * @param parent      parent container
     * @return new complex control
     */
    public Pair createTextControl(@NotNull String hint, int defaultSize, @NotNull Composite parent) {
        return createWrapped(hint, defaultSize, false, parent);
    }

    /**
     * Creates a search text input control with a decorator.
     *
     * @param hint        hint text displayed in case of an empty search input
     * @param defaultSize minimum size
     * @return new complex control
     */
    public Pair createWrapped(@NotNull String hint, int defaultSize, final boolean fixedBorders, @NotNull Composite composite) {
        // The text control and the panel builder's control share one wrapping panel, which is
        // returned in the pair together with the builder.
        Composite container = WidgetFactory.createPanel(composite);
        Control textContainer = createInputControl(hint, defaultSize, container);
        PanelBuilder panelBuilder = PanelBuilder.ofComposite(container);

        // lay out the existing controls
        LayoutBuilder2 l = LayoutBuilder2.centered(container);
        // On macOS the text gets horizontal margins and the layout uses three columns; elsewhere
        // it uses one.
        if (Platform2.isMacOs()) {
            Sizes.setMargins(textContainer, new Margins(0, 3));
            l.getColumnCount(3);
        }
        l.addCentered(textContainer);
        l.getColumnCount(Platform2.isMacOs() ? 3 : 1);
        l.add(panelBuilder.getControl());
        // With fixed borders a one-pixel line in the border colour is painted along the right edge
        // on every paint.
        if (fixedBorders) {
            l.getColumnCount(1);
            container.addListener(SWT.Paint, event -> {
                event.gc.setBackground(BorderedPanel.getBorderColor((Control) container));
                int width = container.getSize().x;
                // The line is one pixel wide, at x = width - 1, spanning the full height.
                event.gc.fillRectangle(width - 1, 0, 1, container.getSize().y);
            });
        }

        Pair pair = new Pair(container, panelBuilder);

        return pair;
    }

    /**
     * Returns the text control.
     *
     * @return text control
     */
    @NotNull
    public Text getText() {
        return text;
    }

    /**
     * Returns the current contents.
     *
     * @return current value or null if the current value is considered empty
     */
    @Nullable
    public String getValue() {
        // Surrounding spaces and tabs are handled before the empty check, so input of only
        // whitespace yields null.
        return StringUtils.emptyToNull(StringUtils.surround(text.getText(), " \t", true, false));
    }

    /**
     * Sets the current contents.
     *
     * @param value the new value
     */
    public void setText(@Nullable String value) {
        // Replaces the contents and selects all of it.
        FocusSelection.setTextAndSelectAll(value, text);
    }

    /**
     * Sets the menu that is shown when the search icon is clicked.
     *
     * @param filler the handler
     */
    public void setFocusHandler(@NotNull MenuFiller filler) {
        // Only one menu filler is kept; a later call replaces the earlier one.
        focusHandler = filler;
    }

    /**
     * Registers the action on the text control.
     *
     * @param action the action
     */
    public void setDecoration(@NotNull Action action) {
        ShortcutDispatcher.addShortcutHandler(action, text);
    }

    /**
     * Registers clearing the text when <i>Escape</i> is pressed.
     */
    public void addClearButtonListener() {
        // Each call adds another listener; call it once per field.
        text.addListener(SWT.Traverse, new SearchClearListener(this));
    }

    /**
     * Sets focus to the text control.
     */
    public void focus() {
        text.setFocus();
    }

    /**
     * Invokes the provided action whenever the text is modified.
     *
     * @param action the action
     */
    public void setActivateAction(@NotNull Runnable action) {
        // Fires on every modification, including programmatic setText calls.
        text.addListener(SWT.Modify, event -> action.run());
    }

    public void requestFocusOn(Control control) {
        runWhenReady(() -> control.setFocus());
    }

    public void runWhenReady(Runnable task) {
        // Schedules without deep sync.
        runLater(false, task);
    }

    public void runLater(boolean deepSync, Runnable task) {
        new RunnableTask(this, task).schedule(deepSync);
    }

    public void applyStyle(@NotNull PathProposalProvider decorator) {
        decorator.attachToText(text);
    }

    /**
     * Replaces the text field and hint text, so each SearchField should create only one input
     * control.
     */
    private Control createInputControl(@NotNull String hint, int defaultSize, @NotNull Composite composite) {

        // create the text control
        hintText = Localization.translateRequired(hint, ComponentKind.hint, composite);
        this.text = WidgetFactory.createHintedText(hintText, composite);

        // clicking the search icon focuses the text and shows the menu
        text.addListener(SWT.DefaultSelection, event -> {
            // Only clicks on the search icon focus the field and show the menu; other default
            // selections are ignored.
            if (event.detail == SWT.ICON_SEARCH) {
                text.setFocus();
                if (focusHandler != null)
                    PopupMenus.showMenu(text, focusHandler);
            }
        });

        Point size = Sizes.computeSize(text);
        // The width is at least three times the height, and never below defaultSize; e.g. height
        // 20 gives at least 60.
        size.x = Math.max(size.x, 3 * size.y);
        Sizes.setSize(text, new Point(Math.max(defaultSize, size.x), size.y));

        FocusSelection.installFocusListener((Control) text);

        return text;
    }

    private boolean isUpKey(Event e) {
        return e.keyCode == SWT.ARROW_UP && e.stateMask == 0;
    }

    private boolean isDownKey(Event e) {
        return e.keyCode == SWT.ARROW_DOWN && e.stateMask == 0;
    }

}
