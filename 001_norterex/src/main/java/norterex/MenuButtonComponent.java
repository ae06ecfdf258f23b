/*
 * Button that pops up a menu: the inner action's enablement tracks whether a popup filler is set,
 * and executing the action shows the filler's menu at the button.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A button which opens a popup menu on click. */
public final class MenuButtonComponent implements ComponentFactory {
    private final Action action;

    /**
     * Set once by createControl; the action uses it as the menu anchor.
     */
    Button button;

    @Nullable PopupMenuFiller popupFiller;

    public MenuButtonComponent(@NotNull String name) {
        action = new MenuButtonAction(this);
        action.setImage(Icons.getEditorMenuChooser());
        action.setText(name);
        action.refreshState();
    }

    public @NotNull Button createControl(@NotNull Composite parent) {
        // Only one control may be created per component.
        Assertions.assertTrue(button == null);
        button = ButtonFactory.createButton(action, parent);
        return button;
    }

    public void setMenuContributor(@NotNull MenuFiller contributor) {
        // Adapts a MenuFiller through DefaultMenuProvider into a PopupMenuFiller.
        setPopupFiller(new DefaultMenuProvider(contributor));
    }

    /**
     * A null filler disables the action. refreshState() re-evaluates the enablement immediately.
     */
    public void setPopupFiller(@Nullable PopupMenuFiller fillerNew) {
        this.popupFiller = fillerNew;
        action.refreshState();
    }

    @Override
    public @NotNull Object createComponent(@NotNull Object parent) {
        // The parent must be a Composite; any other object fails the cast.
        return createControl((Composite) parent);
    }
}
