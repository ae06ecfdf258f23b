package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates buttons and menu items for actions. A button runs its action when clicked and follows
 * the action's text, tooltip, image, enabled and selected state until it is disposed; menu items
 * are kept in step by {@link ActionMenuItem}. SWT thread only.
 */
public final class ButtonFactory {

    /**
     * The widget data key under which the action is stored; getAction reads it back.
     */
    private static final String ACTION_KEY = "norterex.action";

    private ButtonFactory() {
    }

    // ---------------------------------------------------------------------------------------
    // Buttons

    /**
     * A push button, or a toggle button for a selectable action.
     */
    @NotNull
    public static Button create(@NotNull Action action, @NotNull Composite parent) {
        Button button = WidgetFactory.createButton(action.isSelectable(), parent);
        bindAction(button, action, true);
        return button;
    }

    /**
     * Same as create.
     */
    @NotNull
    public static Button createButton(@NotNull Action action, @NotNull Composite parent) {
        return create(action, parent);
    }

    /**
     * Same as create.
     */
    @NotNull
    public static Button createActionButton(@NotNull Action action, @NotNull Composite parent) {
        return create(action, parent);
    }

    /**
     * A flat button that shows the action's image, or its text when it has none.
     */
    @NotNull
    public static Button createToolButton(@NotNull Action action, @NotNull Composite parent) {
        Button button = new Button(parent, (action.isSelectable() ? SWT.TOGGLE : SWT.PUSH) | SWT.FLAT);
        DisplayManager.getDispatcher().applyFont(button);
        // A tool button shows text only when the action has no image.
        bindAction(button, action, action.getImage() == null);
        return button;
    }

    /**
     * A small button with a downward arrow, for an action that opens a menu below it; the action's
     * text becomes the tooltip.
     */
    @NotNull
    public static Button createMenuButton(@NotNull Action action, @NotNull Composite parent) {
        Button button = new Button(parent, SWT.ARROW | SWT.DOWN);
        // An arrow button shows no text.
        bindAction(button, action, false);
        // A tooltip the action sets itself is kept.
        if (action.getToolTipText() == null) {
            button.setToolTipText(action.getText());
        }
        return button;
    }

    /**
     * Runs the runnable whenever the button is clicked.
     */
    public static void bind(@NotNull Button button, @NotNull Runnable runnable) {
        button.addListener(SWT.Selection, event -> runnable.run());
    }

    public static void addSelectionListener(@NotNull Button button, @NotNull Runnable runnable) {
        bind(button, runnable);
    }

    // ---------------------------------------------------------------------------------------
    // Menu items

    /**
     * A push item, or a check or radio item for a selectable action, at the end of the menu.
     */
    @NotNull
    public static MenuItem createMenuItem(@NotNull Action action, @NotNull Menu menu) {
        // An index of -1 appends the item.
        return createItem(action, menu, -1, true);
    }

    /**
     * An item of a menu bar, which shows no image.
     */
    @NotNull
    public static MenuItem createTopLevelMenuItem(@NotNull Action action, @NotNull Menu menu) {
        return createItem(action, menu, -1, false);
    }

    /**
     * Inserts the item at the index.
     */
    @NotNull
    public static MenuItem addItem(@NotNull Action action, @NotNull Menu menu, int index) {
        return createItem(action, menu, index, true);
    }

    /**
     * The action of an item that this factory created, or null.
     */
    @Nullable
    public static Action getAction(@NotNull MenuItem item) {
        // Null for an item that has no action stored under the key.
        return (Action) item.getData(ACTION_KEY);
    }

    /**
     * The label translated for the kind of component, with the action's id as context.
     */
    @NotNull
    public static String formatText(@NotNull String label, @NotNull ComponentKind kind, @NotNull Action action, @Nullable Shell shell) {
        ActionEvent event = action.getActionEvent();
        // An action without an event is translated with a null id.
        return Localization.translateFull(event != null ? event.getId() : null, label, false, kind, shell);
    }

    // ---------------------------------------------------------------------------------------

    @NotNull
    private static MenuItem createItem(@NotNull Action action, @NotNull Menu menu, int index, boolean withImage) {
        // A selectable action gets a radio item when it is a radio action, else a check item.
        int style = !action.isSelectable() ? SWT.PUSH : action.isRadio() ? SWT.RADIO : SWT.CHECK;
        // A negative index appends; any other index inserts at that position.
        MenuItem item = index >= 0 ? new MenuItem(menu, style, index) : new MenuItem(menu, style);
        item.setData(ACTION_KEY, action);
        item.addListener(SWT.Selection, event -> {
            // The action's selected state takes the item's new state before the action runs, so
            // the action sees it.
            if (action.isSelectable()) {
                action.setSelected(item.getSelection());
            }
            action.run();
        });
        // withImage false leaves the item without an image.
        ActionMenuItem.attach(item, action, withImage);
        return item;
    }

    /**
     * Copies the action's presentation to the button, runs the action on a click and follows its
     * later changes until the button is disposed.
     */
    private static void bindAction(@NotNull Button button, @NotNull Action action, boolean withText) {
        button.setData(ACTION_KEY, action);
        if (withText) {
            // A null text becomes an empty label.
            button.setText(MnemonicText.escape(StringUtils.nullToEmpty(action.getText())));
        }
        // A missing image leaves the button's image as it is at creation.
        if (action.getImage() != null) {
            button.setImage(action.getImage());
        }
        button.setToolTipText(action.getToolTipText());
        button.setEnabled(action.isEnabled());
        button.setVisible(action.isAvailable());
        if (action.isSelectable()) {
            button.setSelection(action.isSelected());
        }

        button.addListener(SWT.Selection, event -> {
            if (action.isSelectable()) {
                // The toggle's new state goes to the action before it runs.
                action.setSelected(button.getSelection());
            }
            action.run();
        });

        PropertyListener listener = name -> {
            // Changes that arrive once the button is disposed are ignored.
            if (button.isDisposed()) {
                return;
            }
            switch (name) {
                case "Name":
                    if (withText) {
                        button.setText(MnemonicText.escape(StringUtils.nullToEmpty(action.getText())));
                    }
                    break;
                case "ToolTip":
                    button.setToolTipText(action.getToolTipText());
                    break;
                case "icon":
                    button.setImage(action.getImage());
                    break;
                case "Enabled":
                    button.setEnabled(action.isEnabled());
                    break;
                case "Selected":
                    button.setSelection(action.isSelected());
                    break;
                case "Visible":
                    button.setVisible(action.isAvailable());
                    break;
                default:
                    // Other property names need no update and no layout.
                    return;
            }
            // A new text, image or visibility can change the button's size, so the parent lays it
            // out again.
            button.requestLayout();
        };
        action.addPropertyListener(listener);
        // Removing the listener on dispose keeps the action from holding on to the button.
        button.addListener(SWT.Dispose, event -> action.removePropertyListener(listener));
    }
}
